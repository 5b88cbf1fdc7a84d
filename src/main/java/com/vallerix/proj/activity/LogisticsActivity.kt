/*
 * Shows shipment tracking for the order passed in the launching intent. initData reads the
 * OrderBean extra, puts its order id into dataMap, and registers and runs the "logistics" command
 * through the application object. The inner Logistics callback gives dataMap to the command
 * through getMap and receives the result in onFinish. On success it stores the bean and calls
 * updateView, which fills the list header and the timeline adapter. initView must run before
 * initData, because initData uses listView, mlocImg and builder.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.TimeLineAdapter
import com.vallerix.proj.bean.LogisticsBean
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.LogisticsCommand
import com.vallerix.proj.bll.core.LogisticsCore
import com.vallerix.proj.view.ToastView

class LogisticsActivity : BaseActivity() {

    private var title: TextView? = null
    private var backBtn: Button? = null
    private var listView: ListView? = null
    private var adapter: TimeLineAdapter? = null
    private var bean: LogisticsBean? = null
    private var mlocImg: ImageView? = null
    private var mState: TextView? = null
    private var mydId: TextView? = null
    private var mLogistic: TextView? = null
    private var telTv: TextView? = null
    private var orderBean: OrderBean? = null
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Image options for the header picture. initView sets disk caching and a rounded displayer
     * with radius 20 once, and initData builds them for the single image load.
     */
    private var builder: DisplayImageOptions.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_logistics)
        initView()
        val intent = this.intent
        initData(intent)
    }

    private fun initView() {
        backBtn = findViewById<Button>(R.id.backBtn)
        backBtn!!.visibility = View.VISIBLE
        title = findViewById<TextView>(R.id.title)
        title!!.text = "物流详情"
        listView = findViewById<ListView>(R.id.listview)
        val headV = LayoutInflater.from(this).inflate(
                R.layout.logistics_header, null)
        mlocImg = headV.findViewById<ImageView>(R.id.loc_shop_img)
        mState = headV.findViewById<TextView>(R.id.loc_state)
        mydId = headV.findViewById<TextView>(R.id.loc_id)
        mLogistic = headV.findViewById<TextView>(R.id.loc_commpany)
        telTv = headV.findViewById<TextView>(R.id.telTv)
        // The header is attached here, before initData sets the adapter, so it shows above the
        // traces.
        listView!!.addHeaderView(headV)
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!
                .displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                        20))

        backBtn!!.setOnClickListener{ finish() }
    }

    private fun initData(intent: Intent) {
        // The `as` cast throws if the "orderBean" extra is absent, so the launching intent must
        // carry it.
        orderBean = intent.extras!!.get("orderBean") as OrderBean
        // Reuses an existing map and clears it, so no keys from an earlier request remain.
        if (dataMap == null)
            dataMap = HashMap()
        else
            dataMap!!.clear()
        dataMap!!["order_id"] = if (orderBean == null) 0 else orderBean!!.order_id
        // The command keeps the Logistics callback. It is registered under "logistics" first
        // because doCommand looks it up by that key.
        ZLApplication.getInstance().addCommand("logistics",
                LogisticsCommand(Logistics()))
        ZLApplication.getInstance().doCommand("logistics")
        adapter = TimeLineAdapter(this)
        // The timeline starts empty and stays empty until onFinish reports code 1.
        adapter!!.setData(null)
        listView!!.adapter = adapter
        // The image URL is NetConfig.RES_ROOT with the order's img_url appended.
        ImageLoader.getInstance().displayImage(
                NetConfig.RES_ROOT + orderBean!!.img_url, mlocImg!!,
                builder!!.build())
    }

    /**
     * Called only from a successful onFinish. If bean is null, every view keeps its current text.
     */
    private fun updateView() {
        if (bean != null) {
            mLogistic!!.text = bean!!.ship_name
            mydId!!.text = bean!!.logisticCode
            mState!!.text = getState(bean!!.state)
            telTv!!.text = bean!!.ship_phone
            adapter!!.setData(bean!!.traces)
            adapter!!.notifyDataSetChanged()
        }
    }
    /**
     * State 0 gives the first label, and every other value, including negatives, gives the second.
     */
    private fun getState(state: Int):String {
        var text = ""
        when(state){
            0-> text = "已签收"
            else-> text = "派送中"
        }
        return text

    }
    private inner class Logistics : LogisticsCore {
        /**
         * Nothing is shown while the request starts.
         */
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * Code 1 means success. Any other code shows the message as a short toast and leaves the
         * views unchanged.
         */
        override fun onFinish(code: Int, message: String, bean: LogisticsBean) {
            if (code == 1) {
                this@LogisticsActivity.bean = bean
                updateView()
            } else
                ToastView.ToastShow(this@LogisticsActivity, message, Toast.LENGTH_SHORT)

        }

        /**
         * Errors are ignored, so the screen keeps its initial empty state.
         */
        override fun onError(e: Exception) {

        }

    }
}
