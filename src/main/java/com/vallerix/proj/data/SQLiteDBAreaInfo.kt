/*
 * Stores and reads area rows (id, name, parentId) in the AreaTbl table through SQLiteDBHelper,
 * where parentId 0 marks a top-level area and other values point to a parent's id. Writes are
 * upserts keyed by id: each bean is first looked up, then updated or inserted. Reads build SQL
 * text, map each cursor row to a DictBean or AreaBean, and close the cursors they open, including
 * the name lookups that walk down to children or up through parents.
 */
package com.vallerix.proj.data

import android.content.ContentValues

import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.tools.Logger

/**
 * 地区信息表
 */
object SQLiteDBAreaInfo {

    /**
     * 判断该地区数据是否存在
     */
    private fun judgeDict(db: SQLiteDBHelper, id: Int, parentId: Int): Boolean {
        // Existence is decided by the id column alone; any matching row counts, and the cursor is
        // closed on both branches.
        var isJudge = false
        val c = db.queryTheCursor("AreaTbl", null, "id=" + id, null, null, null, null)
        if (c.count > 0) {
            isJudge = true
            c.close()
        } else {
            c.close()
        }
        return isJudge
    }


    /**
     * 更新所有数据
     */
    fun updateAllArea(db: SQLiteDBHelper, list: List<AreaBean>?) {
        // A null or empty list writes nothing.
        if (list == null || list.size == 0)
            return
        for (bean in list) {
            Logger.i("Litest", "地区存入数据库   " + bean.toString())
            // Each bean costs one lookup query plus one update or insert, so a list of n areas
            // runs 2n statements.
            if (judgeDict(db, bean.id, bean.parentId)) {
                updateAllDict(db, bean)
            } else {
                addAllDict(db, bean)
            }
        }
    }

    /**
     * 更新地区信息
     */
    fun updateAllDict(db: SQLiteDBHelper, bean: AreaBean) {
        val values = ContentValues()
        values.put("id", bean.id)
        values.put("name", bean.name)
        values.put("parentId", bean.parentId)
        db.update("AreaTbl", values, "id=?", arrayOf(bean.id.toString() + ""))
    }

    fun addAllDict(db: SQLiteDBHelper, bean: AreaBean) {
        val values = ContentValues()
        values.put("id", bean.id)
        values.put("name", bean.name)
        values.put("parentId", bean.parentId)
        db.insert("AreaTbl", null, values)
    }

    /**
     * 获取地区二级联动地区列表
     */
    fun getAreaList(db: SQLiteDBHelper, where: String?): List<DictBean> {
        // where is pasted in after the table name, so it must be a whole clause with its own
        // "where" keyword; for example "where parentId=3" yields "select * from AreaTbl where
        // parentId=3 order by id asc", and null or "" reads every row.
        var where = where
        var list: MutableList<DictBean>
        if (where == null || where!!.equals("")) {
            where = ""
        }
        list = ArrayList()
        var strSQL = "select * from AreaTbl " + where!! + " order by id asc"
        Logger.i("Litest", "地区SQL语句  " + strSQL)
        val c = db.queryTheCursor(strSQL)
        if (c!!.count > 0) {
            while (c.moveToNext()) {
                val bean = DictBean()
                bean.id = c.getInt(c.getColumnIndex("id"))
                bean.name = c.getString(c.getColumnIndex("name"))
                bean.parentId = c.getInt(c.getColumnIndex("parentId"))
                Logger.i("Litest", "地区读取   " + bean.toString())
                list.add(bean)
            }
        }
        c.close()
        return list!!
    }


    /**
     * 获取地区listbean
     */
    fun getAreaAllList(db: SQLiteDBHelper, where: String?): List<AreaBean> {
        // Same query rules as getAreaList, but rows become AreaBean objects and are not logged one
        // by one.
        var where = where
        var list: MutableList<AreaBean>
        if (where == null || where!!.equals("")) {
            where = ""
        }
        list = ArrayList()
        var strSQL = "select * from AreaTbl " + where!! + " order by id asc"
        Logger.i("Litest", "地区SQL语句  " + strSQL)
        val c = db.queryTheCursor(strSQL)
        if (c!!.count > 0) {
            while (c.moveToNext()) {
                val bean = AreaBean()
                bean.id = c.getInt(c.getColumnIndex("id"))
                bean.name = c.getString(c.getColumnIndex("name"))
                bean.parentId = c.getInt(c.getColumnIndex("parentId"))
                list.add(bean)
            }
        }
        c.close()
        return list!!
    }

    /**
     * 获取一级地区及其下级地区列表
     */
    fun getAreaJgList(db: SQLiteDBHelper, where: String?): List<AreaBean> {
        var where = where
        val list: MutableList<AreaBean>
        if (where == null || where!!.equals("")) {
            where = ""
        }
        list = ArrayList()
        // Returns a flat list in which each top-level row is followed directly by its children,
        // both ordered by id; for tops 1 and 2 where 1 has children 11 and 12, the list is [1, 11,
        // 12, 2, ...]. Only these two levels are read.
        val strSQL = "select * from AreaTbl where parentId=0 order by id asc"
        Logger.i("Litest", "地区SQL语句  " + strSQL)
        val c = db.queryTheCursor(strSQL)
        if (c!!.count > 0) {
            while (c.moveToNext()) {
                val bean = AreaBean()
                bean.id = c.getInt(c.getColumnIndex("id"))
                bean.name = c.getString(c.getColumnIndex("name"))
                bean.parentId = c.getInt(c.getColumnIndex("parentId"))
                list.add(bean)
                val sql = "select * from AreaTbl where parentId=" + bean.id + " order by id asc"
                Logger.i("Litest", "地区SQL语句  " + strSQL)
                // One extra query runs per top-level row, and c1 is closed before the next parent
                // is read.
                val c1 = db.queryTheCursor(sql)
                if (c1!!.count > 0) {
                    while (c1.moveToNext()) {
                        val aBean = AreaBean()
                        aBean.id = c1.getInt(c1.getColumnIndex("id"))
                        aBean.name = c1.getString(c1.getColumnIndex("name"))
                        aBean.parentId = c1.getInt(c1.getColumnIndex("parentId"))
                        list.add(aBean)
                    }
                }
                c1.close()
            }
        }
        c.close()
        return list
    }


    /**
     * 按名称模糊查找地区，返回其下级地区；无下级时返回该地区本身
     */
    fun getAreaListChlidrenByName(db: SQLiteDBHelper, name: String): List<AreaBean> {
        var list: List<AreaBean>
        // Single quotes are doubled so they stay inside the SQL literal, and the surrounding %
        // signs match the name anywhere in the stored text.
        val strSQL = "select * from AreaTbl where name like '%" + name.replace("'", "''") + "%' order by id asc"
        Logger.i("Litest", "地区SQL语句  " + strSQL)
        val c = db.queryTheCursor(strSQL)
        if (c == null || c!!.count == 0) {
            c?.close()
            list = ArrayList()
        } else {
            // Only the first match, the one with the lowest id, is used.
            c!!.moveToFirst()
            val bean = AreaBean()
            bean.id = c!!.getInt(c!!.getColumnIndex("id"))
            bean.name = c!!.getString(c!!.getColumnIndex("name"))
            bean.parentId = c!!.getInt(c!!.getColumnIndex("parentId"))
            c!!.close()
            var where = "where parentId=" + bean.id
            list = getAreaAllList(SQLiteDBHelper.getInstance(), where)
            // A leaf area with no children comes back as a one-item list holding the matched area
            // itself, so a non-empty match never yields an empty list.
            if (list!!.isEmpty()) {
                list = arrayListOf(bean)
            }
        }
        return list!!
    }


    /**
     * 获取地区bean
     */
    fun getAreaBean(db: SQLiteDBHelper, areaName: String): AreaBean {
        var bean: AreaBean? = null
        // Exact name match with quotes doubled; if several rows share the name, the one with the
        // lowest id is returned.
        val strSQL = "select * from AreaTbl where name= '" + areaName.replace("'", "''") + "' order by id asc"
        var c = db.queryTheCursor(strSQL)
        if (c == null || c.count == 0) {
        } else {
            c.moveToFirst()
            bean = AreaBean()
            bean!!.id = c.getInt(c.getColumnIndex("id"))
            bean!!.name = c.getString(c.getColumnIndex("name"))
            bean!!.parentId = c.getInt(c.getColumnIndex("parentId"))
        }
        c!!.close()

        // No match returns a new AreaBean with default fields rather than null.
        return bean ?: AreaBean()
    }

    /**
     * 根据地区id获取地区名称
     */
    fun getAreaName(db: SQLiteDBHelper, areaId: Int): String {
        // Starts empty so an unknown id returns an empty string.
        var areaNameStr: String? = ""
        var strSQL = "select * from AreaTbl where id= " + areaId + " order by id asc"
        Logger.i("Litest", "地区SQL语句  " + strSQL)
        var c = db.queryTheCursor(strSQL)
        if (c != null && c!!.count > 0) {
            c!!.moveToFirst()
            var bean = AreaBean()
            bean.id = c!!.getInt(c!!.getColumnIndex("id"))
            bean.name = c!!.getString(c!!.getColumnIndex("name"))
            bean.parentId = c!!.getInt(c!!.getColumnIndex("parentId"))
            c!!.close()
            areaNameStr = bean.name
            // Walks up the parent chain and prepends each ancestor's name: id 3 named C under 2
            // named B under top-level 1 named A gives "ABC". The loop stops at parentId 0 or when
            // a parent row is missing.
            while (bean.parentId != 0) {
                strSQL = "select * from AreaTbl where id= " + bean.parentId + " order by id asc"
                Logger.i("Litest", "地区SQL语句  " + strSQL)
                c = db.queryTheCursor(strSQL)
                if (c != null && c!!.count > 0) {
                    c!!.moveToFirst()
                    bean = AreaBean()
                    bean.id = c!!.getInt(c!!.getColumnIndex("id"))
                    bean.name = c!!.getString(c!!.getColumnIndex("name"))
                    bean.parentId = c!!.getInt(c!!.getColumnIndex("parentId"))
                    c!!.close()
                    areaNameStr = bean.name!!.plus(areaNameStr!!)
                    Logger.i("Litest", "地区名称为>>while   " + areaNameStr)
                } else {
                    // 上级地区不存在时结束查找
                    c?.close()
                    break
                }
            }
        } else {
            c?.close()
        }
        return areaNameStr!!
    }

}
