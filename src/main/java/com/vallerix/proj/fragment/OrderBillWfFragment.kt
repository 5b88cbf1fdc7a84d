/*
 * Shows a pull-to-refresh list of bill records for the stored user and store. onActivityCreated
 * binds the views, gives the adapter an empty list, fills the shared dataMap with query
 * parameters, then registers a command under a fixed key and runs it. A swipe rebuilds the same
 * parameters and reruns that key, so registration in initData must come first. The inner OrderBill
 * core hands the command dataMap and gets results in onFinish, which replaces the list, refreshes
 * the adapter and toggles the empty tip.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.OrderBillAdapter
import com.vallerix.proj.bean.MyRecruitBean
import com.vallerix.proj.bll.command.detail.MyOrderBillCommand
import com.vallerix.proj.bll.core.MyOrderBillCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

/**
 * 账单记录。
 *
 */
class OrderBillWfFragment : BaseFragment() {

    private var listView: ListView? = null
    private var fragmentView: View? = null

    private var swipeLayout: SwipeRefreshLayout? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null

    private var adapter: OrderBillAdapter? = null
    private var list: MutableList<MyRecruitBean>? = null
    /**
     * Set only when the host activity implements OnNotifyListener; otherwise it stays null.
     */
    private var mNotifyListener: OnNotifyListener? = null

    // 获取账单记录的参数
    private var dataMap: MutableMap<String, Any>? = null

    companion object {
        /**
         * Key used both to register the command in initData and to rerun it on refresh.
         */
        private val CMD_MY_ORDER_BILL_WF = "my_order_bill_wf" // 获取账单记录命令
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_message, null)
        return fragmentView
    }

    /**
     * initView must run before initData and initMonitor, since both dereference the views it looks
     * up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_bill_record)
        // Stays hidden until a finished request leaves the list empty.
        tipLin!!.visibility = View.GONE
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
    }

    private fun initData() {
        setData()
        adapter = OrderBillAdapter(activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter

        // Asks for the first page: 20 records starting at offset 0, for the saved user and store
        // ids.
        dataMap = HashMap()
        dataMap!!["status"] = 2
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        dataMap!!["store_id"] = SharedPreFerencesTools.getStoreId()
        dataMap!!["Start"] = 0
        dataMap!!["limit"] = 20

        // getMap returns the dataMap field itself, so parameters rebuilt in onRefresh are the ones
        // this registered core hands out.
        val core: MyOrderBillCore = OrderBill()
        ZLApplication.getInstance().addCommand(CMD_MY_ORDER_BILL_WF, MyOrderBillCommand(core))
        ZLApplication.getInstance().doCommand(CMD_MY_ORDER_BILL_WF)
    }

    /**
     * Makes sure list is non-null and empty before the adapter receives it.
     */
    private fun setData() {
        if (list == null) {
            list = ArrayList()
        } else {
            list!!.clear()
        }
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(ItemClick())
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            // With no connection, no request is sent; the spinner is stopped and a toast shown.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    // Clears and refills with the same values, so every refresh goes back to the
                    // first page of 20.
                    dataMap!!.clear()
                }
                dataMap!!["status"] = 2
                dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                dataMap!!["store_id"] = SharedPreFerencesTools.getStoreId()
                dataMap!!["Start"] = 0
                dataMap!!["limit"] = 20
                ZLApplication.getInstance().doCommand(CMD_MY_ORDER_BILL_WF)
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }

        }
    }

    /**
     * item 的点击事件
     */
    private inner class ItemClick : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        }

    }

    private inner class OrderBill : MyOrderBillCore {

        override fun onStart(reqMap: Map<String, *>) {

        }

        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, mlist: List<MyRecruitBean>) {
            // The spinner stops whatever code comes back.
            swipeLayout!!.isRefreshing = false
            // For any code other than 1 the old list is kept, so the tip check below reflects the
            // previous data.
            if (code == 1) {//正常返回
                if (this@OrderBillWfFragment.list == null) {
                    this@OrderBillWfFragment.list = ArrayList()
                } else {
                    this@OrderBillWfFragment.list!!.clear()
                }
                this@OrderBillWfFragment.list!!.addAll(mlist)
                this@OrderBillWfFragment.adapter!!.setData(this@OrderBillWfFragment.list)
                this@OrderBillWfFragment.adapter!!.notifyDataSetChanged()
            }
            // Example: code 1 with an empty mlist leaves size 0, so the tip is shown; one record
            // hides it.
            if (this@OrderBillWfFragment.list == null || this@OrderBillWfFragment.list!!.size == 0) {
                this@OrderBillWfFragment.tipLin!!.visibility = View.VISIBLE
            } else {
                this@OrderBillWfFragment.tipLin!!.visibility = View.GONE
            }
        }

        override fun onError(e: Exception) {
            // An error only stops the spinner; the list and tip keep their current state.
            swipeLayout!!.isRefreshing = false
        }
    }
}
