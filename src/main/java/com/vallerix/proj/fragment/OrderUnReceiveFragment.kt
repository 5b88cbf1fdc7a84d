/*
 * Shows the signed-in user's orders fetched with status 3, and lets the user open, track, confirm
 * or refresh them. The screen registers three commands with ZLApplication under string keys, each
 * bound to an inner callback object. Each callback returns one of the fragment's shared maps
 * (orderMap, dataMap, delMap) from getMap and handles the result in onFinish or onError. Every
 * reload rebuilds orderMap with the user id and status 3, then runs "order_unreceive".
 * OderNet.onFinish then refills the same list instance that the adapter holds.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.activity.LogisticsActivity
import com.vallerix.proj.activity.OrderActivity
import com.vallerix.proj.activity.OrderDetailActivity
import com.vallerix.proj.adapter.OrderAdapter
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.ConfirmOrderCommand
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.command.detail.OrderCommand
import com.vallerix.proj.bll.core.ConfirmOrderCore
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.bll.core.OrderCore
import com.vallerix.proj.call.OrderCall
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView
import java.io.Serializable

class OrderUnReceiveFragment : BaseFragment() {

    private var fragmentView: View? = null
    /**
     * Stays null unless the host activity implements OnNotifyListener.
     */
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    /**
     * Request parameters for the "order_unreceive" command, returned by OderNet.getMap; rebuilt
     * before every reload.
     */
    private var orderMap: MutableMap<String, Any>? = null
    private var adapter: OrderAdapter? = null
    /**
     * Created on the first OderNet.onFinish and then only cleared and refilled, so the adapter
     * keeps pointing at the same list.
     */
    internal var list: MutableList<OrderBean>? = null
    /**
     * Holds the order_id of the order being confirmed, returned by ConfirmOrder.getMap.
     */
    internal var dataMap: MutableMap<String, Any>? = null
    private var delMap: MutableMap<String, Any>? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_order, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initData and initMonitor dereference listView and
        // swipeLayout with !!.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {

        listView = findViewById(R.id.listView) as ListView

        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        // The empty-list tip stays hidden until the first fetch result decides whether any orders
        // exist.
        tipLin!!.visibility = View.GONE
        textViewTip!!.text = resources.getString(R.string.tip_my_order)

        //在fragment中获取swipeRefreshLayout实例
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        //设置刷新时动画的颜色，可以设置4个
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light)

    }

    private fun initData() {

        adapter = OrderAdapter(activity as Context, MyOrderCall())
        // list is still null on first creation, so the adapter starts with no data.
        adapter!!.setData(list)
        listView!!.adapter = adapter as ListAdapter

        if (dataMap == null) {
            dataMap = HashMap<String, Any>()
        } else {
            dataMap!!.clear()
        }

        if (orderMap == null) {
            orderMap = HashMap<String, Any>()
        } else {
            orderMap!!.clear()
        }
        // The fetch sends the current user id and status 3; the other reload paths rebuild these
        // same two entries.
        orderMap!!.put("id", SharedPreFerencesTools.getUserId())
        orderMap!!.put("status", 3)
        // Registers OderNet under "order_unreceive" and runs it at once, which gives the initial
        // load.
        ZLApplication.getInstance().addCommand("order_unreceive", OrderCommand(OderNet()))
        ZLApplication.getInstance().doCommand("order_unreceive")

        // Registered now but run only after the user confirms in the dialog; OrderIdClick
        // registers it again just before running it.
        ZLApplication.getInstance().addCommand("confirm_order", ConfirmOrderCommand(ConfirmOrder()))

        ZLApplication.getInstance().addCommand("order_un_receive_del", ModelListDelCommand(ModelDel()))

    }

    private fun initMonitor() {
        //为SwipeRefreshLayout设置监听事件
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(ItemClick())
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // With no connection, the spinner is stopped here, because no fetch runs and so
            // OderNet's callbacks never clear it.
            if (PublicTools.isConnect(activity as Context)) {
                if (orderMap == null) {
                    orderMap = HashMap<String, Any>()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!.put("id", SharedPreFerencesTools.getUserId())
                orderMap!!.put("status", 3)
                ZLApplication.getInstance().doCommand("order_unreceive")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity as Context, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // Passes the tapped OrderBean to the detail screen; onActivityResult reloads when that
            // screen returns RESULT_OK.
            startActivityForResult(Intent().setClass(activity as Context,
                    OrderDetailActivity::class.java).putExtra("orderBean",
                    list!![position] as Serializable), 1010)
        }
    }


    private inner class OderNet : OrderCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
                return orderMap
            }

        /**
         * For any code other than 1, the list ends up empty and the tip shows. For example, code 0
         * with ten orders clears the list, and the adapter then shows nothing.
         */
        override fun onFinish(code: Int, message: String, orderList: List<OrderBean>?) {
            // The spinner is cleared on both finish and error, so a pull-to-refresh never stays
            // spinning after a response.
            swipeLayout!!.isRefreshing = false
            if (list == null) {
                list = ArrayList<OrderBean>()
            } else {
                list!!.clear()
            }

            if (code == 1) {
                if (orderList != null) {
                    list!!.addAll(orderList)
                }
            }

            // setData receives the same instance each time; notifyDataSetChanged makes the
            // ListView redraw from it.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            // list is non-null at this point, so only its size decides whether the tip is visible.
            if (list != null && list!!.size != 0) {
                tipLin!!.visibility = View.GONE
            }else{
                tipLin!!.visibility = View.VISIBLE
            }
        }

        override fun onError(e: Exception) {
            // On error only the spinner stops; the previously shown list and tip state are left as
            // they were.
            swipeLayout!!.isRefreshing = false
        }

    }

    private inner class ConfirmOrder : ConfirmOrderCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
                return dataMap
            }


        /**
         * On success, the confirmed order no longer belongs on this list. The code reloads this
         * page, runs the command registered as "order_un_evaluation" and moves the host
         * OrderActivity to tab and pager item 3. On failure, it shows the server's message.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                // INSTANCE can be null when OrderActivity is not alive, so both calls on it are
                // guarded.
                if(OrderActivity.INSTANCE!=null) {
                    OrderActivity.INSTANCE!!.setSelectTab(3)
                }
                if (orderMap == null) {
                    orderMap = HashMap<String, Any>()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!.put("id", SharedPreFerencesTools.getUserId())
                orderMap!!.put("status", 3)
                ZLApplication.getInstance().doCommand("order_unreceive")
                ZLApplication.getInstance().doCommand("order_un_evaluation")
                if(OrderActivity.INSTANCE!=null) {
                    OrderActivity.INSTANCE!!.setViewPagerItem(3)
                }
            } else {
                ToastView.ToastShow(activity as Context, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "确认收货失败，请重试", 0)
        }
    }

    private inner class ModelDel : ModelListDelCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Supplies delMap as the request parameters for the "order_un_receive_del" command.
         */
        override fun getMap(): Map<String, Any>? {
                return delMap
            }

        /**
         * A successful delete reloads the list with fresh orderMap parameters; a failed one only
         * shows the server message.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                if (orderMap == null) {
                    orderMap = HashMap<String, Any>()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!.put("id", SharedPreFerencesTools.getUserId())
                orderMap!!.put("status", 3)
                ZLApplication.getInstance().doCommand("order_unreceive")
            } else {
                ToastView.ToastShow(activity as Context, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any request started from this fragment that returns
        // RESULT_OK triggers both reloads.
        if(resultCode==Activity.RESULT_OK){
            if (orderMap == null) {
                orderMap = HashMap<String, Any>()
            } else {
                orderMap!!.clear()
            }
            orderMap!!.put("id", SharedPreFerencesTools.getUserId())
            orderMap!!.put("status", 3)
            ZLApplication.getInstance().doCommand("order_unreceive")
            // Refreshes the list registered under "order_un_evaluation" as well as this one, the
            // same pair that a successful confirm runs.
            ZLApplication.getInstance().doCommand("order_un_evaluation")
        }

    }

    /**
     * Adapter button callback: type 0 opens the logistics screen for the order at pos, and any
     * other type asks for confirmation first.
     */
    inner class MyOrderCall : OrderCall {
        override fun orderOperation(type: Int, pos: Int) {
            Logger.i("Litest", "点击订单按钮 type= $type  pos= $pos")
            if (type == 0) {
                startActivity(Intent().setClass(activity as Context,
                        LogisticsActivity::class.java).putExtra("orderBean", list!![pos] as Serializable))
            } else {
                // The dialog's ok button gets an OrderIdClick bound to this pos and dialog; the ok
                // button must exist in the dialog layout or the cast fails.
                val dialog = ReviewDialog.getTwoBtnDialog(activity as Context,
                        "提示",resources.getString(R.string.order_tip_confirm))
                val okBtn = dialog.findViewById(R.id.ok) as Button
                okBtn.setOnClickListener(OrderIdClick(pos,dialog))
                dialog.show()

            }
        }

        /**
         * Keeps the row position from when the dialog opened; if the list reloads before ok is
         * tapped, list[pos] may be a different order or out of range.
         */
        private inner class OrderIdClick(pos: Int,private val dialog: Dialog) : View.OnClickListener{

            private var pos:Int = 0
            init {
               this.pos = pos
            }

            override fun onClick(v: View) {
                if (dataMap == null) {
                    dataMap = HashMap<String, Any>()
                } else {
                    dataMap!!.clear()
                }
                // The confirm request carries only this order's order_id, read from the row the
                // dialog was opened for.
                dataMap!!.put("order_id", list!![pos].order_id)
                // 全部订单页也注册了 confirm_order，执行前重新注册为本页面的
                ZLApplication.getInstance().addCommand("confirm_order", ConfirmOrderCommand(ConfirmOrder()))
                ZLApplication.getInstance().doCommand("confirm_order")
                // The dialog is dismissed right after the command starts; the result is reported
                // later through ConfirmOrder's callbacks.
                dialog.dismiss()
            }

        }

    }

}
