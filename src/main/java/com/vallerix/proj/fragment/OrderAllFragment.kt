/*
 * Shows the user's orders in a pull-to-refresh list and handles the actions each order row offers.
 * Once the host activity is created, the fragment registers three commands with the application
 * object under string keys and runs the list fetch at once. Each command reads its parameters
 * through getMap from a map this fragment owns and reports back to an inner callback. orderMap
 * feeds the fetch, dataMap feeds receipt confirmation and delMap feeds deletion, and each map is
 * cleared and refilled just before its command runs. A successful confirm or delete, a pull to
 * refresh, or an activity returning RESULT_OK rebuilds orderMap and runs the fetch again, whose
 * callback replaces the rows and shows or hides the empty tip.
 */
package com.vallerix.proj.fragment

import android.app.Activity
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
import com.vallerix.proj.activity.LogisticsActivity
import com.vallerix.proj.activity.OrderDetailActivity
import com.vallerix.proj.activity.PayActivity
import com.vallerix.proj.activity.ReleaseEvaluationActivity
import com.vallerix.proj.adapter.OrderAdapter
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.ConfirmOrderCommand
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.command.detail.OrderCommand
import com.vallerix.proj.bll.core.ConfirmOrderCore
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.bll.core.OrderCore
import com.vallerix.proj.call.OrderCall
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class OrderAllFragment : BaseFragment() {
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    /* 生成界面对象 */
    private var fragmentView: View? = null

    /* 显示内容 */
    private var textViewTip: TextView? = null

    /* 列表 */
    private var listView: ListView? = null

    /* 适配器 */
    private var adapter: OrderAdapter? = null

    /* 数据源 */
    var list: MutableList<OrderBean>? = null

    /* 空提示 */
    private var tipLin: LinearLayout? = null

    /* 标识 */
    private var status: Int = 0

    /* 下拉刷新 */
    private var swipeLayout: SwipeRefreshLayout? = null

    /* 访问服务的 Map 集合 */
    private var orderMap: MutableMap<String, Any>? = null

    /* 与 Activity 的 OnNotifyListener 建立连接 */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The host is kept only if it implements the listener; otherwise mNotifyListener stays
        // null.
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    /* 创建界面 */
    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Because the parent is null, the layout root's layout params are not resolved against the
        // container; inflater!! throws if the framework passes null.
        fragmentView = inflater!!.inflate(R.layout.fragment_order, null)
        return fragmentView
    }

    /* 引用已加载好的布局，完成对组件的引用 */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: views must be found before initData binds the adapter and starts the
        // fetch, whose callback uses swipeLayout and tipLin, and listeners are attached last.
        initView()
        initData()
        initMonitor()
    }

    /* 初始化界面组件
     * @ void
     */
    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip =
            findViewById(R.id.textViewTip) as TextView
        tipLin =
            findViewById(R.id.tipLin) as LinearLayout
        // The empty tip starts hidden and only becomes visible after a fetch ends with no rows.
        tipLin!!.visibility = View.GONE
        textViewTip!!.text =
            resources.getString(R.string.tip_my_order)
        swipeLayout =
            findViewById(R.id.swipe_container) as SwipeRefreshLayout

        // The refresh spinner cycles through these four colours while loading.
        swipeLayout!!.setColorScheme(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light
        )
    }

    /* 初始化相关数据
     * @ void
     */
    private fun initData() {
        // list may still be null here; the adapter gets the filled list again in OderNet.onFinish.
        adapter = OrderAdapter(activity!!, MyOrderCall())
        adapter!!.setData(list)
        listView!!.adapter = adapter

        // Both maps are created once and reused; clearing drops keys left over from an earlier
        // request.
        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }

        if (orderMap == null) {
            orderMap = HashMap()
        } else {
            orderMap!!.clear()
        }
        // The fetch sends the stored user id and status, which stays 0 because nothing in this
        // class assigns it another value.
        orderMap!!["id"] = SharedPreFerencesTools.getUserId()
        orderMap!!["status"] = status

        // The fetch must be registered before doCommand("order_all"), and the refresh paths below
        // run it again by the same key.
        ZLApplication.getInstance().addCommand(
            "order_all",
            OrderCommand(OderNet())
        )

        ZLApplication.getInstance().doCommand("order_all")


        // These two are only registered here and run later from dialog buttons, after their maps
        // are filled.
        ZLApplication.getInstance().addCommand(
            "confirm_order",
            ConfirmOrderCommand(ConfirmOrder())
        )

        ZLApplication.getInstance().addCommand(
            "order_all_del",
            ModelListDelCommand(ModelDel())
        )

    }

    /* 初始化组件监听事件
     * @ void
     */
    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }

    /* 获取 Data 响应事件, reqMap 访问服务时传入的 Map 集合, code 返回数据状态, message 返回提示消息
     * @ void
     */
    private inner class OderNet : OrderCore {
        override fun onStart(reqMap: Map<String, Any?>) {

        }

        /**
         * This returns the field itself, so the command sees whatever was last put into orderMap
         * before doCommand.
         */
        override fun getMap(): Map<String, Any?>? {
            return orderMap
        }

        override fun onFinish(code: Int, message: String, orderList: List<OrderBean>?) {


            // The spinner is stopped for every result, whatever the code.
            swipeLayout!!.isRefreshing = false
            // The rows are cleared before the code is checked, so any code other than 1 empties
            // the view. For example, code 0 leaves list with size 0, and tipLin becomes visible.
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }

            if (code == 1) {
                // A code of 1 with a null orderList also leaves the list empty.
                orderList?.let { list!!.addAll(it) }
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }

        }

        /**
         * On an exception only the spinner stops; the rows and the tip keep their previous state.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
        }

    }

    /* 获取 Data 响应事件, reqMap 访问服务时传入的 Map 集合, code 返回数据状态, message 返回提示消息
     * @ void
     */
    private inner class ConfirmOrder : ConfirmOrderCore {
        override fun onStart(reqMap: Map<String, Any?>) {

        }

        override fun getMap(): Map<String, Any?>? {
            // dataMap holds only order_id, which the confirm button handler puts in.
            return dataMap
        }

        override fun onFinish(code: Int, message: String) {
            // On code 1 both lists are fetched again; otherwise the message returned with the
            // result is shown.
            if (code == 1) {


                if (orderMap == null) {
                    orderMap = HashMap()
                } else {
                    orderMap!!.clear()
                }

                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                // After a confirmed receipt this list is fetched again with this fragment's
                // status, and "order_unreceive" runs as well.
                orderMap!!["status"] = status

                ZLApplication.getInstance().doCommand("order_all")
                ZLApplication.getInstance().doCommand("order_unreceive")
            } else {
                ToastView.ToastShow(activity!!, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            // 0 is the value of Toast.LENGTH_SHORT.
            ToastView.ToastShow(activity, "确认收货失败，请重试", 0)
        }
    }

    /* 获取 Data 响应事件, reqMap 访问服务时传入的 Map 集合, code 返回数据状态, message 返回提示消息
     * @ void
     */
    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any?>) {

        }

        override fun getMap(): Map<String, Any?>? {
            // delMap is filled by the cancel dialogs with the user id, list_id and model_id.
            return delMap
        }

        override fun onFinish(code: Int, message: String) {
            // Unlike a confirmation, a successful delete fetches only this list again.
            if (code == 1) {
                if (orderMap == null) {
                    orderMap = HashMap()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                orderMap!!["status"] = status

                ZLApplication.getInstance().doCommand("order_all")

            } else {
                ToastView.ToastShow(activity!!, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", 0)
        }
    }

    /**
     * Rebuilt on every delete click; it is read through ModelDel.getMap.
     */
    var delMap: MutableMap<String, Any>? = null


    /**
     * Filled by the confirm click and also cleared after every operation whose type is not 0.
     */
    var dataMap: MutableMap<String, Any>? = null

    /* 适配器的回调 */
    inner class MyOrderCall : OrderCall {
        /**
         * pos indexes list, so list must match the rows the adapter shows. For example, type 1 on
         * an order with status 2 opens the confirm-receipt dialog.
         */
        override fun orderOperation(type: Int, pos: Int) {
            // For type 0, orderStatus 1 and orderStatus 4 or 5 both open the same cancel prompt
            // and delete with model_id 4. Status 2 or 3 opens logistics instead.
            if (type == 0) {  //取消订单和物流
                if (list!![pos].orderStatus == 1) {//未付款取消订单
                    val dialog = ReviewDialog.getTwoBtnDialog(
                        activity!!, "提示",
                        resources.getString(R.string.order_tip_cancel_order)
                    )

                    val okBtn = dialog.findViewById<View>(R.id.ok) as Button
                    // list!![pos] in this handler is read when OK is clicked, not when the dialog
                    // opened, so it assumes the list was not fetched again in between.
                    okBtn.setOnClickListener {
                        if (delMap == null) {
                            delMap = HashMap()
                        } else {
                            delMap!!.clear()
                        }
                        delMap!!["id"] = SharedPreFerencesTools.getUserId()
                        delMap!!["list_id"] = list!![pos].order_id
                        delMap!!["model_id"] = 4

                        ZLApplication.getInstance().doCommand("order_all_del")

                        dialog.dismiss()

                    }
                    dialog.show()
                } else if (list!![pos].orderStatus == 2 || list!![pos].orderStatus == 3) {//物流
                    val intent1 = Intent()
                        .setClass(activity!!, LogisticsActivity::class.java)
                    // The cast throws ClassCastException unless OrderBean implements Serializable;
                    // the same holds for every "orderBean" extra here.
                    intent1.putExtra("orderBean", list!![pos] as Serializable)
                    startActivity(intent1)
                } else if (list!![pos].orderStatus == 4||list!![pos].orderStatus == 5) {//4待评价，5完成
                    val dialog = ReviewDialog.getTwoBtnDialog(
                        activity!!, "提示",
                        resources.getString(R.string.order_tip_cancel_order)
                    )

                    val okBtn = dialog.findViewById<View>(R.id.ok) as Button
                    // This handler repeats the status 1 cancel path, with the same delMap keys and
                    // command.
                    okBtn.setOnClickListener {
                        if (delMap == null) {
                            delMap = HashMap()
                        } else {
                            delMap!!.clear()
                        }
                        delMap!!["id"] = SharedPreFerencesTools.getUserId()
                        delMap!!["list_id"] = list!![pos].order_id
                        delMap!!["model_id"] = 4

                        ZLApplication.getInstance().doCommand("order_all_del")

                        dialog.dismiss()

                    }
                    dialog.show()
                }


            } else {  //付款和确认订单或评价
                // For other types, status 1 pays, 2 or 3 confirms receipt and 4 opens evaluation.
                // Status 5 does nothing.
                if (list!![pos].orderStatus == 1) {  //未付款-》支付
                    val intent = Intent().setClass(
                        activity!!,
                        PayActivity::class.java
                    )
                    intent.putExtra("orderBean", list!![pos] as Serializable)
                    // The fragment starts the activity, so the result comes back to this
                    // fragment's onActivityResult.
                    this@OrderAllFragment.startActivityForResult(
                        intent, 1009
                    )
                } else if (list!![pos].orderStatus == 2 || list!![pos].orderStatus == 3) {   //待确认 -》 确认收货
                    val dialog = ReviewDialog.getTwoBtnDialog(
                        activity!!, "提示",
                        resources.getString(R.string.order_tip_confirm)
                    )
                    val okBtn = dialog.findViewById<View>(R.id.ok) as Button

                    // The handler fills dataMap itself when clicked, so the clear after this block
                    // does not remove order_id before the command reads it.
                    okBtn.setOnClickListener {
                        if (dataMap == null) {
                            dataMap = HashMap()
                        } else {
                            dataMap!!.clear()
                        }

                        dataMap!!["order_id"] = list!![pos].order_id
                        // 待收货页也注册了 confirm_order，执行前重新注册为本页面的
                        ZLApplication.getInstance().addCommand("confirm_order", ConfirmOrderCommand(ConfirmOrder()))
                        ZLApplication.getInstance().doCommand("confirm_order")
                        dialog.dismiss()
                    }
                    dialog.show()
                }else if ( list!![pos].orderStatus == 4){//待评价-》评价
                    // Evaluation uses the same request code as payment; onActivityResult does not
                    // tell them apart.
                    val intent = Intent().setClass(
                        activity!!,
                        ReleaseEvaluationActivity::class.java
                    )
                    intent.putExtra("orderBean", list!![pos] as Serializable)
                    this@OrderAllFragment.startActivityForResult(
                        intent, 1009
                    )
                }else if ( list!![pos].orderStatus == 5){//完成
                }

                // This runs right after the dialog is shown, before any click, for every non-zero
                // type, including status 5 where nothing else happens.
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }

            }
        }

    }

    /* 下拉刷新 */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Without a connection the fetch is skipped, and the spinner the user pulled is
            // stopped by hand, since no callback will stop it.
            if (PublicTools.isConnect(activity!!)) {
                if (orderMap == null) {
                    orderMap = HashMap()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                // The fetch parameters are rebuilt the same way as in initData.
                orderMap!!["status"] = status

                ZLApplication.getInstance().doCommand("order_all")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(
                    activity!!,
                    "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT
                )

            }
        }
    }

    /* 列表项点击监听 */
    private inner class ItemClick : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The detail screen is opened with request code 1010; a RESULT_OK return refreshes
            // like any other.
            val intent = Intent().setClass(activity!!, OrderDetailActivity::class.java)
            intent.putExtra("orderBean", list!![position] as Serializable)
            startActivityForResult(intent, 1010)
        }

    }

    /* 刷新订单界面
     * @ void
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any activity started here that returns RESULT_OK, whether
        // with 1009 or 1010, triggers the fetch and "order_un_pay".
        if (resultCode == Activity.RESULT_OK) {
            if (orderMap == null) {
                orderMap = HashMap()
            } else {
                orderMap!!.clear()
            }
            orderMap!!["id"] = SharedPreFerencesTools.getUserId()
            orderMap!!["status"] = status

            // Other result codes, such as a cancelled payment, leave the rows unchanged.
            ZLApplication.getInstance().doCommand("order_all")
            ZLApplication.getInstance().doCommand("order_un_pay")
        }
    }
}
