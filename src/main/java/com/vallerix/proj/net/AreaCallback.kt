/*
 * Converts the HTTP response of an area request into calls on the AreaCore passed to the
 * constructor. A transport failure goes to onError. A completed response reaches onFinish with the
 * server's code and a list of AreaBean, or with -1 and a null list.
 */
package com.vallerix.proj.net

import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.ResultBean
import com.vallerix.proj.bll.core.AreaCore
import com.vallerix.proj.tools.Logger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class AreaCallback(private val core: AreaCore) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        core.onError(e)
    }

    override fun onResponse(call: Call, response: Response) {

        if (response.isSuccessful){
            // string() reads the whole body and closes it, so this branch needs no explicit close.
            val getData = response.body()!!.string()

            Logger.e("Litest", "获取到地区  " + getData)
            var json: JSONObject? = null
            try {
                json = JSONObject(getData)
            } catch (e: JSONException) {
                e.printStackTrace()
                // An unparseable body is reported through onFinish with code -1, not through
                // onError.
                core.onFinish(-1,"获取数据失败", null)
                return
            }
            val bean = ResultBean.parse(json!!)
            val list = ArrayList<AreaBean>()
            // If data is not a JSONArray, the list stays empty and the server's code is still
            // passed on.
            if (bean.data is JSONArray) {
                val array = bean.data as JSONArray
                if (array.length() != 0) {
                    for (i in 0 until array.length()) {
                        try {
                            // Relies on UserBasicNetCore.jsonEntity having been set, which Area
                            // does. A failing element is skipped, so for 3 elements with the
                            // second malformed, 2 beans are delivered.
                            list.add(AreaBean.parse(UserBasicNetCore.jsonEntity!!.json2Map(array.getJSONObject(i))))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
            core.onFinish(bean.code, bean.message,list)
        }else{
            // The body was never read on this path, so it is closed here.
            response.close()
            core.onFinish(-1,"获取数据失败", null)
            Logger.e("Litest", "获取地区失败  ")
        }
    }
}
