/*
 * Stores and reads category rows in CategoryTbl through the shared SQLiteDBHelper, where a row is
 * identified by the combination of id, parentId and title. The list overload of updateAllDict
 * checks each incoming bean with judgeDict and then either updates the matching row or inserts a
 * new one. The read methods build SQL text, double any single quotes in string values, and copy
 * each cursor row's five columns into a CategoryBean. getCategoryListByName and getCateName follow
 * parentId links: the first collects two levels of children below a named category, and the second
 * climbs from an id to the root to build a slash-separated path. Each method closes the cursors it
 * opens before it returns.
 */
package com.vallerix.proj.data

import android.content.ContentValues

import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.tools.Logger

/**
 * 类别的数据库方法类
 */
object SQLiteDBCategoryInfo{

    /**
     * Returns true when at least one row matches all three of id, parentId and title. The title is
     * escaped by doubling quotes, so O'Neil is written into the SQL literal as O''Neil.
     */
    private fun judgeDict(db: SQLiteDBHelper, bean: CategoryBean): Boolean {
        var judgeFlag = false

        val strSQL = "select * from CategoryTbl where id = " + bean.id + " and parentId=" + bean.parentId + " and title='" + bean.title?.replace("'", "''") + "'"
        val c = db.queryTheCursor(strSQL)
        if (c.count > 0) {
            judgeFlag = true
        }
        c.close()
        return judgeFlag
    }

    /**
     * Upsert loop; a null or empty list returns without touching the database. If the same bean
     * appears twice in the list, the first pass inserts it and the second finds that row and
     * updates it.
     */
    fun updateAllDict(db: SQLiteDBHelper, list: List<CategoryBean>?) {
        if (list == null || list.size == 0)
            return
        for (bean in list) {
            Logger.e("Litest","类别存入数据库   "+bean.toString())
            if (judgeDict(db, bean)) {
                updateAllDict(db, bean)
            } else {
                addAllDict(db, bean)
            }
        }
    }

    /**
     * Overwrites every column the bean carries in the row whose id, parentId and title match. The
     * title takes part in the key, so a bean with a different title never reaches an existing row.
     * A null title throws NullPointerException at the !! below.
     */
    fun updateAllDict(db: SQLiteDBHelper, bean: CategoryBean) {
        val values = ContentValues()
        values.put("id", bean.id)
        values.put("name", bean.cateName)
        values.put("parentId", bean.parentId)
        values.put("title", bean.title)
        values.put("thumb", bean.thumb)
        val args = arrayOf("" + bean.id.toString(), "" + bean.parentId.toString(), "" + bean.title!!+"")
        db.update("CategoryTbl", values, "id=? and parentId=? and title=?", args)
    }

    /**
     * Inserts one row; createTime, lastUpdateTime and deleteFlag are not set and stay null.
     */
    fun addAllDict(db: SQLiteDBHelper, bean: CategoryBean) {
        val values = ContentValues()
        values.put("id", bean.id)
        values.put("name", bean.cateName)
        values.put("parentId", bean.parentId)
        values.put("title", bean.title)
        values.put("thumb", bean.thumb)
        db.insert("CategoryTbl", null, values)
    }

    /**
     * The where text is appended verbatim after the table name, so it must carry the where keyword
     * itself, for example "where parentId=0". Null or empty returns every row, ordered by id.
     */
    fun getDictList(db: SQLiteDBHelper, where: String?): List<CategoryBean> {
        var whereStr = where
        if (whereStr == null || whereStr == "") {
            whereStr = ""
        }
        val list = ArrayList<CategoryBean>()
        val strSQL = "select * from CategoryTbl $whereStr order by id asc"
        Logger.i("Litest","类别SQL语句  "+strSQL)
        val c = db.queryTheCursor(strSQL)
        if (c != null && c.count > 0) {
            while (c.moveToNext()) {
                val bean = CategoryBean()
                bean.id = c.getInt(c.getColumnIndex("id"))
                bean.cateName = c.getString(c.getColumnIndex("name"))
                bean.parentId = c.getInt(c.getColumnIndex("parentId"))
                bean.title = c.getString(c.getColumnIndex("title"))
                bean.thumb = c.getString(c.getColumnIndex("thumb"))
                Logger.i("Litest","类别读取   "+bean.toString())
                list.add(bean)
            }
        }
        c.close()
        return list
    }

    /**
     * Finds the category called name within group title, then lists its direct children, each
     * followed at once by its own children. Example: parent 5 has children 7 and 9, and 7 has
     * child 11; the result is 7, 11, 9. The named category must exist, because with no match the
     * !! throws NullPointerException.
     */
    fun getCategoryListByName(db: SQLiteDBHelper, title: String, name: String): List<CategoryBean> {
        var bean: CategoryBean?
        bean=getCateByName(db, title, name)
        val list = ArrayList<CategoryBean>()

        val strSQL = "select * from CategoryTbl where parentId=" + bean!!.id.toString()+" and title='"+ title.replace("'", "''")+"' order by id asc"
        Logger.i("Litest","类别SQL语句  "+strSQL)
        val c = db.queryTheCursor(strSQL)
        if (c != null && c.count > 0) {
            while (c.moveToNext()) {
                val bea = CategoryBean()
                bea.id = c.getInt(c.getColumnIndex("id"))
                bea.cateName = c.getString(c.getColumnIndex("name"))
                bea.parentId = c.getInt(c.getColumnIndex("parentId"))
                bea.title = c.getString(c.getColumnIndex("title"))
                bea.thumb = c.getString(c.getColumnIndex("thumb"))
                list.add(bea)

                // Reads only the second level for each child; deeper descendants are not visited.
                val sql="select * from CategoryTbl where parentId=" + bea.id.toString()+" and title='"+ title.replace("'", "''")+"' order by id asc"
                val c2=db.queryTheCursor(sql)
                if (c2 != null && c2.count > 0) {
                    while (c2.moveToNext()) {
                        val cBean=CategoryBean()
                        cBean.id = c2.getInt(c2.getColumnIndex("id"))
                        cBean.cateName = c2.getString(c2.getColumnIndex("name"))
                        cBean.parentId = c2.getInt(c2.getColumnIndex("parentId"))
                        cBean.title = c2.getString(c2.getColumnIndex("title"))
                        cBean.thumb = c2.getString(c2.getColumnIndex("thumb"))
                        list.add(cBean)
                    }
                }
                c2.close()

            }
        }
        c.close()
        return list
    }

    /**
     * Returns the first row whose title and name both match, or null when no row matches.
     */
    fun getCateByName(db: SQLiteDBHelper, title: String, name: String): CategoryBean?{
        var bean: CategoryBean?=null
        val strSQL="select * from CategoryTbl where title='"+title.replace("'", "''")+"' and name='"+name.replace("'", "''")+"'"
        val c=db.queryTheCursor(strSQL)
        Logger.i("Litest","getCateByName  "+strSQL)
        if (c != null && c.count > 0) {
            c.moveToFirst()
            bean = CategoryBean()
            bean.id = c.getInt(c.getColumnIndex("id"))
            bean.cateName = c.getString(c.getColumnIndex("name"))
            bean.parentId = c.getInt(c.getColumnIndex("parentId"))
            bean.title = c.getString(c.getColumnIndex("title"))
            bean.thumb = c.getString(c.getColumnIndex("thumb"))
            c.close()
        }else{
            bean=CategoryBean()
            c.close()
            return null
        }
        return bean
    }

    /**
     * Returns the name of the row with this id in group typeName, or an empty string when there is
     * none.
     */
    fun getNameById(db: SQLiteDBHelper, id: Int, typeName: String): String {
        val strSQL="select * from CategoryTbl where title='"+typeName.replace("'", "''")+"' and id="+id+" order by id asc"
        var classNameStr=""
        val c=db.queryTheCursor(strSQL)
        if (c != null && c.count > 0) {
            c.moveToFirst()
            classNameStr=c.getString(c.getColumnIndex("name"))
        }
        c.close()
        return classNameStr
    }

    /**
     * Builds the full path of a row by starting from its own name and prepending each ancestor's
     * name. Example: C has parent B, whose parent A has parentId 0, which gives "A/B/C". An
     * unknown areaId returns an empty string.
     */
    fun getCateName(db: SQLiteDBHelper, areaId: Int, typeName: String): String {
        val strSQL="select * from  CategoryTbl where title='"+typeName.replace("'", "''")+"' and id="+areaId+" order by id asc"
        Logger.i("Litest","地区SQL语句  "+strSQL)
        var areaNameStr=""
        var areaBean: CategoryBean
        var c=db.queryTheCursor(strSQL)
        if (c != null && c.count > 0) {
            c.moveToFirst()
            areaBean= CategoryBean()
            areaBean.id = c.getInt(c.getColumnIndex("id"))
            areaBean.cateName = c.getString(c.getColumnIndex("name"))
            areaBean.parentId = c.getInt(c.getColumnIndex("parentId"))
            areaBean.title = c.getString(c.getColumnIndex("title"))
            areaBean.thumb = c.getString(c.getColumnIndex("thumb"))
            c.close()

            // The starting row must have a non-null name, or the !! throws.
            areaNameStr=areaBean.cateName!!
            Logger.i("Litest","获取到单个地区数据   "+areaBean.cateName!!)
            // A parentId of 0 marks a root and ends the climb. A parent id that has no row also
            // ends it, through the break, leaving only the part of the path built so far.
            while ( areaBean.parentId!=0){
                val strSQL2="select * from  CategoryTbl where title='"+typeName.replace("'", "''")+"' and id="+areaBean.parentId+" order by id asc"
                Logger.i("Litest","地区SQL语句  "+strSQL2)
                c=db.queryTheCursor(strSQL2)
                if (c != null && c.count > 0) {
                    c.moveToFirst()
                    areaBean= CategoryBean()
                    areaBean.id = c.getInt(c.getColumnIndex("id"))
                    areaBean.cateName = c.getString(c.getColumnIndex("name"))
                    areaBean.parentId = c.getInt(c.getColumnIndex("parentId"))
                    areaBean.title = c.getString(c.getColumnIndex("title"))
                    areaBean.thumb = c.getString(c.getColumnIndex("thumb"))
                    c.close()
                    areaNameStr=areaBean.cateName+"/"+areaNameStr
                    Logger.i("Litest","获取到单个地区数据>>while   "+areaBean.cateName!!)
                    Logger.i("Litest","地区名称为>>while   "+areaNameStr)
                } else {
                    c.close()
                    break
                }
            }
        } else {
            c.close()
        }
        return areaNameStr
    }
}
