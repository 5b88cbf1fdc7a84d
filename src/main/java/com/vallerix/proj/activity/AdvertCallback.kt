/*
 * Handles the advert response for HomePageActivity: the body is parsed into a map and a
 * ResultBean, and when the code is 1 the activity's advertList is rebuilt from the data entries.
 * It then sets isLoadAdvert, which DataLoadRunnable polls, and posts initViewPager to the UI
 * thread. A failed request or a JSONException is only logged, which leaves both the list and the
 * flag unchanged.
 */
package com.vallerix.proj.activity

import android.util.Log
import com.vallerix.proj.bean.AdvertPictureBean
import com.vallerix.proj.bean.ResultBean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class AdvertCallback(private val activity: HomePageActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.i("Litest", "onFailure: 请求失败的时候调用该方法!")
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body at once, and a null body throws here, before the
        // JSONException catch.
        val dataBody = response.body()!!.string()
        Log.i("Litest", "广告  getData: $dataBody")
        try {
            val jsonObject = activity.jsonEntity!!.json2Map(JSONObject(dataBody))
            val resBean = ResultBean.parse(jsonObject)
            if (resBean.code == 1) {
                @Suppress("UNCHECKED_CAST")
                val listMap = resBean.data as List<Map<String, Any>>?
                if (activity.advertList == null)
                    activity.advertList = ArrayList()
                else
                    activity.advertList!!.clear()

                // A null or empty data list leaves advertList empty but still marks the adverts as
                // loaded.
                if (listMap != null && listMap.size != 0) {
                    for (cityMap in listMap) {
                        activity.advertList!!.add(AdvertPictureBean.parse(cityMap))
                    }
                }

                activity.isLoadAdvert = true

                activity.runOnUiThread {
                    activity.initViewPager(activity.advertList)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
