/*
 * Handles the goods list response for HomePageActivity. onResponse sets isLoadTop at once and
 * parses the body into GoodsBean objects on the calling thread. Only then does it post a UI block
 * that replaces goodsList, closes the loading dialog, stops the refresh spinner, toggles the empty
 * tip and refreshes the adapter. onFailure posts the same UI reset without touching the list, and
 * a JSONException is routed into it.
 */
package com.vallerix.proj.activity

import android.util.Log
import android.view.View
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bean.ResultBean
import com.vallerix.proj.tools.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class GoodsCallback(private val activity: HomePageActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.i("Litest", "onFailure: 请求失败的时候调用该方法!")
        activity.runOnUiThread {
            activity.dismissLoadingDialog()
            // goodsList is left as it was, so a failed refresh still shows the earlier items, and
            // the tip appears only when none were loaded.
            activity.swipeLayout!!.isRefreshing = false
            if (activity.goodsList != null && activity.goodsList!!.size != 0) {
                activity.tipLin!!.visibility = View.GONE
            } else {
                activity.tipLin!!.visibility = View.VISIBLE
            }
            activity.adapter!!.setData(activity.goodsList)
            activity.adapter!!.notifyDataSetChanged()
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // This is set before the body is read, so DataLoadRunnable counts the goods as loaded even
        // if parsing later fails.
        activity.isLoadTop = true
        val dataBody = response.body()!!.string()
        Log.i("Litest", "商品    getData: $dataBody")

        try {
            // sysTime and the Logger lines that follow only measure how long parsing takes.
            val sysTime = System.currentTimeMillis()
            val jsonObject = activity.jsonEntity!!.json2Map(JSONObject(dataBody))
            val resBean = ResultBean.parse(jsonObject)
            Logger.i("Litest", "转换花费的时间为   " + (System.currentTimeMillis() - sysTime))
            // Starts empty whatever the code, so a response with a code other than 1 shows the
            // empty tip.
            val parsedList = ArrayList<GoodsBean>()
            if (resBean.code == 1) {
                @Suppress("UNCHECKED_CAST")
                val listMap = resBean.data as List<Map<String, Any>>?
                Logger.i("Litest", "转换花费的时间为1   " + (System.currentTimeMillis() - sysTime))
                // A null or empty list leaves parsedList empty, which later shows the tip.
                if (listMap != null && listMap.size != 0) {
                    for (cityMap in listMap) {
                        parsedList.add(GoodsBean.parse(cityMap))
                    }
                }
                Logger.i("Litest", "转换花费的时间为2   " + (System.currentTimeMillis() - sysTime))
            }

            // Runs for any parsed response; a JSONException skips it and is handled as a failure.
            activity.runOnUiThread {
                // goodsList is replaced here on the UI thread rather than during parsing, so the
                // list the adapter holds stays unchanged until this swap.
                if (activity.goodsList == null)
                    activity.goodsList = ArrayList()
                else
                    activity.goodsList!!.clear()
                activity.goodsList!!.addAll(parsedList)
                activity.dismissLoadingDialog()
                activity.swipeLayout!!.isRefreshing = false
                // Example: three parsed goods hide tipLin, while a code other than 1 gives zero
                // goods and shows it.
                if (activity.goodsList != null && activity.goodsList!!.size != 0) {
                    activity.tipLin!!.visibility = View.GONE
                } else {
                    activity.tipLin!!.visibility = View.VISIBLE
                }
                activity.adapter!!.setData(activity.goodsList)
                activity.adapter!!.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Reuses the failure path so the dialog and spinner are reset, and goodsList keeps its
            // previous items.
            onFailure(call, IOException(e))
        }
    }
}
