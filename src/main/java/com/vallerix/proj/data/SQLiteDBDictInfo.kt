/*
 * Keeps DictTbl in step with incoming DictBean lists, in the same way as the category store, but a
 * row is identified by id and parentId only and carries four columns, with no thumb. The list
 * overload of updateAllDict checks each bean with judgeDict, then updates or inserts it.
 * getDictList reads rows using a where clause supplied by the caller.
 */
package com.vallerix.proj.data

import android.content.ContentValues

import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.tools.Logger

/**
 * 字典的数据库方法类
 */
object SQLiteDBDictInfo {

    /**
     * Returns true when any row has this id and parentId. Both values are ints, so they are put
     * straight into the SQL.
     */
    private fun judgeDict(db: SQLiteDBHelper, id: Int, parentId: Int): Boolean {
        var judgeFlag = false
        val strSQL = "select * from DictTbl where id = $id and parentId=$parentId"
        val c = db.queryTheCursor(strSQL)
        if (c.count > 0) {
            judgeFlag = true
        }
        c.close()
        return judgeFlag
    }

    /**
     * A null or empty list is a no-op.
     */
    fun updateAllDict(db: SQLiteDBHelper, list: List<DictBean>?) {
        if (list == null || list.size == 0)
            return
        for (bean in list) {
            if (judgeDict(db, bean.id, bean.parentId)) {
                updateAllDict(db, bean)
            } else {
                addAllDict(db, bean)
            }
        }
    }

    /**
     * Because only id and parentId are matched, a changed name or title overwrites the existing
     * row instead of adding a new one.
     */
    fun updateAllDict(db: SQLiteDBHelper, bean: DictBean) {
        val values = ContentValues()
        values.put("id", bean.id)
        values.put("name", bean.name)
        values.put("parentId", bean.parentId)
        values.put("title", bean.title)
        val args = arrayOf("" + bean.id.toString(), "" + bean.parentId.toString())
        db.update("DictTbl", values, "id=? and parentId=?", args)
    }

    fun addAllDict(db: SQLiteDBHelper, bean: DictBean) {
        val values = ContentValues()
        values.put("id", bean.id)
        values.put("name", bean.name)
        values.put("parentId", bean.parentId)
        values.put("title", bean.title)
        db.insert("DictTbl", null, values)
    }

    /**
     * The where text must include the where keyword; null or empty returns all rows, ordered by
     * id.
     */
    fun getDictList(db: SQLiteDBHelper, where: String?): List<DictBean> {
        var whereStr = where
        if (whereStr == null || whereStr == "") {
            whereStr = ""
        }
        val list = ArrayList<DictBean>()
        val strSQL = "select * from DictTbl $whereStr order by id asc"
        Logger.i("Litest","字典SQL语句  "+strSQL)
        val c = db.queryTheCursor(strSQL)
        if (c != null && c.count > 0) {
            while (c.moveToNext()) {
                val bean = DictBean()
                bean.id = c.getInt(c.getColumnIndex("id"))
                bean.name = c.getString(c.getColumnIndex("name"))
                bean.parentId = c.getInt(c.getColumnIndex("parentId"))
                bean.title = c.getString(c.getColumnIndex("title"))
                list.add(bean)
            }
        }
        c.close()
        return list
    }
}
