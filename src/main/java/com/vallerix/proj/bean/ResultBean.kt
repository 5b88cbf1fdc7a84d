/*
 * Wraps a response envelope (status code, message and payload) built from either a map or a
 * JSONObject by the two companion parse functions. Both read the code from the key statusCode and
 * log the input and the result.
 */
package com.vallerix.proj.bean

import android.util.Log
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tools.Logger
import org.json.JSONException
import org.json.JSONObject

class ResultBean {
    var code: Int = 0
    var message: String? = null
    var data: Any? = null
    /**
     * Neither parse function sets success or time, so they keep null and 0.
     */
    var success: String? = null
    var time: Long = 0

    override fun toString(): String {
        return ("ResultBean [code=" + code + ", message=" + message + ", data="
                + data + ", success=" + success + ", time=" + time + "]")
    }

    companion object {

        fun parse(map: Map<String, Any>): ResultBean {
            Log.i("Litest", "将map转为ResultBean " + map.toString())
            val bean = ResultBean()
            bean.code = MapUtil.getInt(map, "statusCode")
            bean.message = MapUtil.getString(map, "message")
            // The payload stays untyped as Any, and callers must cast it themselves.
            bean.data = MapUtil.get(Any::class.java, map, "data")
            Logger.e("Litest", "ResultBean解析成功  " + bean.toString())
            return bean
        }

        fun parse(json: JSONObject): ResultBean {
            Log.i("Litest", "将map转为ResultBean " + json.toString())
            val bean = ResultBean()
            // Each key is read in its own try, so a missing or mistyped key leaves only that field
            // at its default. For example, {"statusCode":200} gives code 200, message null and
            // data null.
            try {
                bean.code = json.getInt("statusCode")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                bean.message = json.getString("message")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                bean.data = json.get("data")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            Logger.e("Litest", "ResultBean解析成功  " + bean.toString())
            return bean
        }
    }

}
