/*
 * Shows the signed-in user's orders with status 1 in a pull-to-refresh list and loads them through
 * commands that the application stores under string keys. initData registers "order_un_pay", whose
 * OderNet callback sends orderMap as the request and fills list and the adapter when it finishes.
 * It also registers "order_un_pay_del", whose ModelDel callback sends delMap. Every reload
 * rebuilds orderMap with the user id and status 1 before calling doCommand, whether it comes from
 * a swipe, a successful delete or a paid order. The adapter reports row buttons through
 * MyOrderCall, which opens either a cancel confirmation or PayActivity.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.activity.OrderDetailActivity
import com.vallerix.proj.activity.PayActivity
import com.vallerix.proj.adapter.OrderAdapter
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.command.detail.OrderCommand
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.bll.core.OrderCore
import com.vallerix.proj.call.OrderCall
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

class OrderUnPayFragment : BaseFragment() {

    private var fragmentView: View? = null

    private var swipeLayout: SwipeRefreshLayout? = null
    /**
     * Request parameters that OderNet.getMap returns when "order_un_pay" runs, so they must be
     * filled before each doCommand call.
     */
    private var orderMap: MutableMap<String, Any>? = null
    /**
     * Delete parameters that ModelDel.getMap returns; DeleteClickListener fills them just before
     * "order_un_pay_del" runs.
     */
    var delMap: MutableMap<String, Any>? = null
    private var adapter: OrderAdapter? = null
    private var listView: ListView? = null
    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null
    /**
     * Rows shown by the adapter; item clicks and MyOrderCall positions index straight into it, and
     * it stays null until the first load finishes.
     */
    var list: MutableList<OrderBean>? = null
    private var dataMap: MutableMap<String, Any>? = null
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    /**
     * The listener is kept only when the host activity implements OnNotifyListener, otherwise it
     * stays null.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity as BaseFragment.OnNotifyListener?
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_order, null)
        return fragmentView
    }

    /**
     * The order matters: initView must run first because initData and initMonitor dereference
     * listView and swipeLayout with !!.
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
        // The empty-list tip stays hidden until a load finishes with zero rows.
        tipLin!!.visibility = View.GONE
        textViewTip!!.text = resources.getString(R.string.tip_my_order)
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    private fun initData() {
        adapter = OrderAdapter(activity, MyOrderCall())
        adapter!!.setData(list)
        listView!!.adapter = adapter
        if (dataMap == null) dataMap = HashMap()
        else dataMap!!.clear()
        if (orderMap == null) orderMap = HashMap()
        else orderMap!!.clear()
        orderMap!!["id"] = SharedPreFerencesTools.getUserId()
        orderMap!!["status"] = 1
        // The load command runs as soon as it is registered, but the delete command is only
        // registered here and runs later from DeleteClickListener.
        ZLApplication.getInstance().addCommand("order_un_pay", OrderCommand(OderNet()))
        ZLApplication.getInstance().doCommand("order_un_pay")
        ZLApplication.getInstance().addCommand("order_un_pay_del", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1009 comes from the pay button; after a successful payment this reloads
        // this list and also triggers the commands keyed "order_all" and "order_unreceive".
        if (resultCode == Activity.RESULT_OK && requestCode == 1009) {
            if (orderMap == null) orderMap = HashMap()
            else orderMap!!.clear()
            orderMap!!["id"] = SharedPreFerencesTools.getUserId()
            orderMap!!["status"] = 1
            ZLApplication.getInstance().doCommand("order_un_pay")
            ZLApplication.getInstance().doCommand("order_all")
            ZLApplication.getInstance().doCommand("order_unreceive")
        }
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            // When offline, the spinner is stopped at once so it does not keep spinning with no
            // request to end it.
            if (PublicTools.isConnect(activity)) {
                if (orderMap == null) orderMap = HashMap()
                else orderMap!!.clear()
                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                orderMap!!["status"] = 1
                ZLApplication.getInstance().doCommand("order_un_pay")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            Logger.i("Litest", "order Item点击")
            val intent = Intent().setClass(activity, OrderDetailActivity::class.java)
            intent.putExtra("orderBean", list!![position])
            // Request code 1010 is not handled in onActivityResult, so returning from the detail
            // screen does not reload the list.
            startActivityForResult(intent, 1010)
        }
    }

    private inner class OderNet : OrderCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            return orderMap
        }

        override fun onFinish(code: Int, message: String, orderList: List<OrderBean>?) {
            // The spinner is stopped in both onFinish and onError, so any finished request ends
            // the refresh animation.
            swipeLayout!!.isRefreshing = false
            // The list is emptied before the code is checked, so a failed result shows no rows.
            // For example, code 0 leaves size 0 and makes the tip visible.
            if (list == null) list = ArrayList()
            else list!!.clear()
            if (code == 1) { // 成功
                if (orderList != null) list!!.addAll(orderList)
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            if (list == null || list!!.size == 0) tipLin!!.visibility = View.VISIBLE
            else tipLin!!.visibility = View.GONE
        }

        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
        }
    }

    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            return delMap
        }

        override fun onFinish(code: Int, message: String) {
            // After a successful delete the whole list is fetched again instead of removing the
            // row locally; any other code shows the message it came with.
            if (code == 1) {
                if (orderMap == null) orderMap = HashMap()
                else orderMap!!.clear()
                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                orderMap!!["status"] = 1
                ZLApplication.getInstance().doCommand("order_un_pay")
            } else {
                ToastView.ToastShow(activity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
        }
    }

    inner class MyOrderCall : OrderCall {
        override fun orderOperation(type: Int, pos: Int) {
            // Type 0 asks to cancel the order after confirmation, and every other type opens the
            // payment screen for that row.
            if (type == 0) {
                val dialog = ReviewDialog.getTwoBtnDialog(activity, "提示", resources.getString(R.string.order_tip_cancel_order))
                val okBtn = dialog.findViewById(R.id.ok) as Button
                // Only the dialog's ok button is given a listener here.
                okBtn.setOnClickListener(DeleteClickListener(pos, dialog))
                dialog.show()
            } else {
                val intent = Intent().setClass(activity, PayActivity::class.java)
                intent.putExtra("orderBean", list!![pos])
                startActivityForResult(intent, 1009)
            }
        }

        internal inner class DeleteClickListener(private val pos: Int, private val dialog: Dialog) :
            View.OnClickListener {

            override fun onClick(view: View) {
                if (delMap == null) delMap = HashMap()
                else delMap!!.clear()
                delMap!!["id"] = SharedPreFerencesTools.getUserId()
                // list_id carries the order_id of the row at pos when the button is tapped.
                delMap!!["list_id"] = list!![pos].order_id
                delMap!!["model_id"] = 4
                // The dialog is dismissed without waiting for the result, and ModelDel then either
                // reloads the list or shows the message.
                ZLApplication.getInstance().doCommand("order_un_pay_del")
                dialog.dismiss()
            }
        }
    }
}
