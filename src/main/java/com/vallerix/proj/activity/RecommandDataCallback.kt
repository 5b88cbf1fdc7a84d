package com.vallerix.proj.activity

import android.util.Log
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bean.ResultBean
import com.vallerix.proj.tools.Logger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the recommend response on the network thread, then hands the goods list to the activity
 * and shows it on the UI thread.
 */
class RecommandDataCallback(val activity: HomePageActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.i("Litest", "onFailure: 请求失败的时候调用该方法!")
        activity.runOnUiThread(RecommendFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {

        // Set for any response, before the body is read or parsed.
        activity.isLoadTop = true
        val dataBody = response.body()!!.string()
        Log.i("Litest", "商品    getData: $dataBody")
        try {
            val sysTime = System.currentTimeMillis()
            val resBean = ResultBean.parse(activity.jsonEntity!!.json2Map(JSONObject(dataBody)))
            Logger.i("Litest", "转换花费的时间为   " + (System.currentTimeMillis() - sysTime))
            // Filled here and handed to the activity on the UI thread, where the list view reads it; a
            // code other than 1 leaves it empty.
            val goodsList = ArrayList<GoodsBean>()
            if (resBean.code == 1) {
                val listMap = resBean.data as List<Map<String, Any>>
                Logger.i("Litest", "转换花费的时间为1   " + (System.currentTimeMillis() - sysTime))
                if (listMap.isNotEmpty()) {
                    for (cityMap in listMap) {
                        goodsList.add(GoodsBean.parse(cityMap))
                    }
                }
                Logger.i("Litest", "转换花费的时间为2   " + (System.currentTimeMillis() - sysTime))

            }

            // Skipped when parsing throws JSONException.
            activity.runOnUiThread {
                activity.goodsList = goodsList
                RecommendSuccessRunnable(this).run()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            activity.runOnUiThread(RecommendFailureRunnable(this))
        }

    }

}
