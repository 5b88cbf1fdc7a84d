/*
 * Provides one shared SQLiteOpenHelper for the app database. getInstance lazily builds a single
 * instance on the application context, and onCreate creates DictTbl, AreaTbl and CategoryTbl the
 * first time the database is opened. Each data method is synchronized on the helper, opens the
 * database into db on first use, and reuses that handle afterwards. close releases the handle and
 * clears the singleton, so the next getInstance builds a new helper. deleteDatabase removes the
 * file and then calls close.
 */
package com.vallerix.proj.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.vallerix.proj.MyApplication

class SQLiteDBHelper : SQLiteOpenHelper(MyApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * Holds the cached database handle; it is null until first use and again after close.
     */
    internal var db: SQLiteDatabase? = null

    companion object {

        val DATABASE_NAME = "TuChuiNet.db"
        private val DATABASE_VERSION = 1

        private var mInstance: SQLiteDBHelper? = null

        /**
         * Synchronized on the companion, so concurrent first calls still create only one helper.
         */
        @Synchronized
        fun getInstance(): SQLiteDBHelper {
            if (mInstance == null) {
                mInstance = SQLiteDBHelper()
            }
            return mInstance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        createTable(db)
    }

    /**
     * Left empty; with version 1, tables that already exist are never altered.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized override fun close() {
        if (this.db != null) {
            this.db!!.close()
            this.db = null
        }
        if (mInstance != null) {
            mInstance = null
        }
    }

    @Synchronized fun update(table: String, values: ContentValues, whereClause: String, whereArgs: Array<String>): Int {
        if (this.db == null) {
            this.db = writableDatabase
        }
        return this.db!!.update(table, values, whereClause, whereArgs)
    }

    @Synchronized fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long {
        if (this.db == null) {
            this.db = writableDatabase
        }
        return this.db!!.insert(table, nullColumnHack, values)
    }

    @Synchronized fun delete(table: String, whereClause: String, whereArgs: Array<String>): Int {
        if (this.db == null) {
            this.db = writableDatabase
        }
        return this.db!!.delete(table, whereClause, whereArgs)
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    @Synchronized fun queryTheCursor(strSQL: String): Cursor {
        if (this.db == null) {
            this.db = writableDatabase
        }
        val c = this.db!!.rawQuery(strSQL, null)

        return c
    }

    @Synchronized fun queryTheCursor(table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?, groupBy: String?, having: String?, orderBy: String?): Cursor {
        if (this.db == null) {
            this.db = writableDatabase
        }
        val c = this.db!!.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)
        return c
    }

    /**
     * Runs one statement inside a transaction and returns true only if execSQL completes. An
     * exception is not caught here: endTransaction still runs, which rolls back, and the exception
     * then reaches the caller. Whichever handle opens first is cached, so later writes reuse it.
     */
    @Synchronized fun excuteSQL(strSQL: String): Boolean {
        var status = false
        if (this.db == null) {
            this.db = readableDatabase
        }
        try {
            this.db!!.beginTransaction() // 手动设置开始事务

            this.db!!.execSQL(strSQL)
            this.db!!.setTransactionSuccessful() // 设置事务处理成功，不设置会自动回滚不提交
            status = true
        } finally {
            this.db!!.endTransaction() // 处理完成
        }
        return status
    }

    /**
     * Not synchronized; the file is deleted before the cached handle and singleton are cleared.
     */
    fun deleteDatabase(): Boolean {
        val status = MyApplication.getContext().deleteDatabase(DATABASE_NAME)
        close()
        return status
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. No table has a primary key, so rows stay unique
     * only through the callers' existence checks before they insert.
     */
    fun createTable(db: SQLiteDatabase) {
        //字典表
        db.execSQL("CREATE TABLE IF NOT EXISTS DictTbl(id INTEGER,name TEXT,parentId INTEGER,title TEXT," +
                "createTime LONG,lastUpdateTime LONG,deleteFlag INTEGER)")

        //地区表
        db.execSQL("CREATE TABLE IF NOT EXISTS AreaTbl(id INTEGER,name TEXT,parentId INTEGER," +
                "createTime LONG,lastUpdateTime LONG,deleteFlag INTEGER)")

        //类别表
        db.execSQL("CREATE TABLE IF NOT EXISTS CategoryTbl(id INTEGER,name TEXT,parentId INTEGER,title TEXT,thumb TEXT," +
                "createTime LONG,lastUpdateTime LONG,deleteFlag INTEGER)")
    }

}
