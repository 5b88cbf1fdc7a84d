/*
 * An Application subclass that publishes itself and its application context through companion
 * members. In onCreate it sets up the image loader, the map SDK and DataAccess with an
 * AndroidHttpAccess. startLocation creates one LocationClient, at most, and its listener writes
 * the latest latitude, longitude and city into instance fields. The companion getters read those
 * fields through INSTANCE, so anything that uses INSTANCE or getContext must run after onCreate
 * has begun.
 */
package com.vallerix.proj

import android.app.Application
import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.SDKInitializer
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.sv.gzaccess.access.DataAccess
import com.sv.gzaccess.accessandroid.AndroidHttpAccess
import com.vallerix.proj.tools.Logger

/**
 * 应用入口（清单中的Application）：保存全局上下文，初始化图片加载、地图SDK和网络访问，
 * 并保存最近一次定位得到的经纬度与城市名
 */
class MyApplication : Application() {

    /**
     * 定位得到的经度，定位前为0.0
     */
    var locationLan: Double = 0.0
    /**
     * 定位得到的纬度，定位前为0.0
     */
    var locationLat: Double = 0.0
    /**
     * 定位得到的城市名，定位前为""；定位结果没有城市时为null
     */
    var locationCityName: String? = ""

    /**
     * Created lazily by the first startLocation call and kept for the life of the process.
     */
    private var locationClient: LocationClient? = null

    override fun onCreate() {
        super.onCreate()
        // Both companion values are lateinit, so they are set first; reading them before this line
        // throws UninitializedPropertyAccessException.
        INSTANCE = this
        mContext = applicationContext
        // 图片加载框架
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
        // 地图SDK
        SDKInitializer.initialize(this)
        // 网络访问：所有命令经DataAccess提交，使用本项目的AndroidHttpAccess
        try {
            // A failure is only logged, so the rest of startup continues, but later commands sent
            // through DataAccess have no working access layer.
            DataAccess.getInstance().initAccess(this, AndroidHttpAccess())
        } catch (e: Exception) {
            Logger.e(TAG, "网络访问初始化失败  " + e)
        }
    }

    /**
     * 开始定位，收到位置后更新经纬度与城市名
     */
    fun startLocation() {
        // Later calls reuse the same client, so only one listener is ever registered however often
        // location is started.
        if (locationClient == null) {
            val client = LocationClient(applicationContext)
            client.registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation?) {
                    // A null callback leaves the previous coordinates and city in place.
                    if (location == null) {
                        return
                    }
                    locationLat = location.latitude
                    locationLan = location.longitude
                    // The city can be null here, which replaces the empty string that marks "not
                    // located yet".
                    locationCityName = location.city
                    Logger.i(TAG, "定位成功  " + locationCityName + " " + locationLat + "," + locationLan)
                }
            })
            locationClient = client
        }
        // start is called on every invocation, including when the client already exists.
        locationClient!!.start()
    }

    companion object {
        private const val TAG = "MyApplication"

        @JvmStatic
        lateinit var INSTANCE: MyApplication

        private lateinit var mContext: Context

        /**
         * 全局上下文（Application的上下文）
         */
        @JvmStatic
        fun getContext(): Context {
            return mContext
        }

        /**
         * 当前定位的经度
         */
        val locationLan: Double
            get() = INSTANCE.locationLan

        /**
         * 当前定位的纬度
         */
        val locationLat: Double
            get() = INSTANCE.locationLat
    }
}
