/*
 * Shows a pull-to-refresh list of order bills for the stored user and store, requested with status
 * 3. onActivityCreated runs initView, initData and initMonitor in that order. initData registers a
 * MyOrderBillCommand under the key "my_order_bill_yf" and runs it. The inner OrderBill supplies
 * the shared dataMap through getMap and gets the outcome in onFinish or onError. A swipe rebuilds
 * dataMap and reruns the same registered command.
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

import java.util.ArrayList
import java.util.HashMap

class OrderBillYfFragment : BaseFragment() {
    /**
     * Set only when the host activity implements OnNotifyListener; otherwise it stays null.
     */
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null // 消息通知回调
    private var fragmentView: View? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    private var tipLin: LinearLayout? = null
    private var adapter: OrderBillAdapter? = null
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private var list: MutableList<MyRecruitBean>? = null
    /**
     * Request parameters shared with OrderBill.getMap; every request sends status 3, Start 0 and
     * limit 20.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var textViewTip: TextView? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_message, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initData uses listView and initMonitor uses
        // swipeLayout.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_bill_record)
        // Stays hidden until a finished load leaves the list empty.
        tipLin!!.visibility = View.GONE
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light, android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    private fun initData() {
        setData()
        adapter = OrderBillAdapter(activity)
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        dataMap = HashMap<String, Any>()
        dataMap!!["status"] = 3
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        dataMap!!["store_id"] = SharedPreFerencesTools.getStoreId()
        dataMap!!["Start"] = 0
        dataMap!!["limit"] = 20
        // The command is registered once here; later refreshes find it by this key, so this must
        // run before any swipe.
        val cmd = MyOrderBillCommand(OrderBill())
        ZLApplication.getInstance().addCommand("my_order_bill_yf", cmd)
        ZLApplication.getInstance().doCommand("my_order_bill_yf")
    }

    private fun setData() {
        if (list == null) {
            list = ArrayList<MyRecruitBean>()
        } else {
            list!!.clear()
        }
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // When offline, no request is made: the spinner is stopped and a toast is shown.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap<String, Any>()
                } else {
                    // Refills the map with the same values as initData, so both places must change
                    // together.
                    dataMap!!.clear()
                }
                dataMap!!["status"] = 3
                dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                dataMap!!["store_id"] = SharedPreFerencesTools.getStoreId()
                dataMap!!["Start"] = 0
                dataMap!!["limit"] = 20
                ZLApplication.getInstance()
                    .doCommand("my_order_bill_yf")
            } else {
                // Without this, the spinner would keep turning, because onFinish and onError are
                // never called when offline.
                swipeLayout!!.setRefreshing(false)
                var errTip: String = "网络连接错误，请检查网络连接!"
                ToastView.ToastShow(activity, errTip, 0)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        /**
         * Item taps do nothing.
         */
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {
        }
    }

    private inner class OrderBill : MyOrderBillCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            // Returns the live map, so a refresh that changes dataMap changes what this returns.
            return dataMap
        }

        override fun onFinish(code: Int, message: String, mlist: List<MyRecruitBean>) {
            // The spinner is stopped for every result code.
            swipeLayout!!.setRefreshing(false)
            // Only code 1 replaces the rows. For any other code, the earlier rows stay shown.
            if (code == 1) {
                if (list == null) {
                    list = ArrayList<MyRecruitBean>()
                } else {
                    list!!.clear()
                }
                list!!.addAll(mlist)
                adapter!!.setData(list)
                adapter!!.notifyDataSetChanged()
            }
            // The empty tip is based on the current list. For example, a failed result after an
            // empty first load still shows the tip.
            if (list == null || list!!.isEmpty()) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }

        }

        override fun onError(e: Exception) {
            // An error only stops the spinner; the rows and the tip stay as they were.
            swipeLayout!!.setRefreshing(false)
        }
    }
}
