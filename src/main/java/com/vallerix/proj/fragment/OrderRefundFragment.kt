/*
 * Shows the signed-in user's orders with status 5 in a pull-to-refresh list, and lets the user
 * delete one after a confirmation dialog. onActivityCreated builds the views, then the adapter and
 * commands, then the listeners. Loading and deleting go through the commands "order_refund" and
 * "order_refund_del" registered on ZLApplication. Each command reads its request map through
 * getMap from the shared orderMap or delMap, which is refilled just before every doCommand call.
 * Results come back through onFinish or onError. A successful delete reloads the list, and tapping
 * a row opens OrderDetailActivity with that order.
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

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.activity.OrderDetailActivity
import com.vallerix.proj.adapter.OrderAdapter
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.command.detail.OrderCommand
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.bll.core.OrderCore
import com.vallerix.proj.call.OrderCall
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

import java.io.Serializable

class OrderRefundFragment:BaseFragment() {
    private var fragmentView: View? = null
    private var listView: ListView?=null
    private var tipLin: LinearLayout?=null
    private var textViewTip: TextView?=null
    private var swipeLayout: SwipeRefreshLayout?=null
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    /**
     * Stays null until the first load finishes, so the adapter first receives null.
     */
    var list: MutableList<OrderBean>?=null
    private var adapter: OrderAdapter?=null
    /**
     * Request parameters for "order_refund"; OderNet.getMap hands back this same map, so its
     * contents must be set before doCommand runs.
     */
    private var orderMap:MutableMap<String, Any>?=null
    private var dataMap:MutableMap<String, Any>?=null
    /**
     * Request parameters for "order_refund_del", read by ModelDel.getMap.
     */
    var delMap:  MutableMap<String, Any>?=null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // mNotifyListener is only set when the host activity implements the interface; otherwise
        // it stays null.
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView =inflater!!.inflate(R.layout.fragment_order,null)
        return fragmentView
    }
    /**
     * This order matters: initData and initMonitor dereference views with !!, so initView must
     * have bound them first.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initMonitor()
    }
    private fun initView(){
        listView=findViewById(R.id.listView) as ListView
        textViewTip=findViewById(R.id.textViewTip) as TextView
        tipLin=findViewById(R.id.tipLin) as LinearLayout
        // The empty-list tip stays hidden until a load completes with zero rows.
        tipLin!!.visibility=View.GONE
        textViewTip!!.text=resources.getString(R.string.tip_my_order)
        swipeLayout=findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light
        )
    }
    private fun initData(){
        adapter= OrderAdapter(activity,MyOrderCall())
        adapter!!.setData(list)
        listView!!.adapter=adapter
        if (dataMap==null){
            dataMap=HashMap()
        }else{
            dataMap!!.clear()
        }
        if (orderMap==null){
            orderMap=HashMap()
        }else{
            orderMap!!.clear()
        }
        // The query is the user id plus status 5, the same pair that refresh and post-delete
        // reloads rebuild.
        orderMap!!["id"]=SharedPreFerencesTools.getUserId()
        orderMap!!["status"]=5
        ZLApplication.getInstance().addCommand("order_refund", OrderCommand(OderNet()))
        ZLApplication.getInstance().doCommand("order_refund")
        // The delete command is only registered here; the dialog's OK button relies on it being
        // present when it calls doCommand.
        ZLApplication.getInstance().addCommand("order_refund_del", ModelListDelCommand( ModelDel()))
    }
    private fun initMonitor(){
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener{
        override fun onRefresh() {
            // When offline, the spinner is stopped by hand, since no command runs to stop it.
            if (PublicTools.isConnect(activity)) {
                if (orderMap==null){
                    orderMap=HashMap()
                }else{
                    orderMap!!.clear()
                }
                orderMap!!["id"]=SharedPreFerencesTools.getUserId()
                orderMap!!["status"]=5
                ZLApplication.getInstance().doCommand("order_refund")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }
    private inner class ItemClick : AdapterView.OnItemClickListener{
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val intent= Intent().setClass(activity, OrderDetailActivity::class.java)
            // position indexes list directly, so list must already be loaded and match the
            // adapter's rows one-to-one.
            intent.putExtra("orderBean", list!![position] as Serializable)
            startActivityForResult(intent,1010)
        }
    }
    private inner class OderNet: OrderCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun getMap(): Map<String, Any>? {
            return orderMap
        }
        override fun onFinish(code: Int, message: String, orderList: MutableList<OrderBean>?) {
            // The spinner is stopped on every completion, and also in onError.
            swipeLayout!!.isRefreshing = false
            if (list==null){
                list = ArrayList()
            }else{
                // The list is emptied on every result. A code other than 1, such as 0, leaves it
                // empty, so the tip becomes visible.
                list!!.clear()
            }
            if (code==1){
                if (orderList!=null){
                    list!!.addAll(orderList)
                }
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            // The tip is shown exactly when zero rows are displayed.
            if (list==null||list!!.size==0){
                tipLin!!.visibility=View.VISIBLE
            }else{
                tipLin!!.visibility=View.GONE
            }
        }

        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
        }
    }
    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun getMap(): Map<String, Any>? {
            return delMap
        }
        override fun onFinish(code: Int, message: String) {
            // Code 1 means the delete succeeded; the list is then reloaded with the same status-5
            // query as a manual refresh.
            if (code==1){
                //删除成功
                if (orderMap==null){
                    orderMap=HashMap()
                }else{
                    orderMap!!.clear()
                }
                orderMap!!["id"]=SharedPreFerencesTools.getUserId()
                orderMap!!["status"]=5
                ZLApplication.getInstance().doCommand("order_refund")
            }else{
                // On any other code, the message from the result is shown to the user.
                ToastView.ToastShow(activity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            // A thrown exception on delete gets a fixed error toast instead of the result message.
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", 0)
        }
    }

    inner class MyOrderCall:OrderCall {
        override fun orderOperation(type: Int, pos: Int) {
            // Type 0 asks for confirmation before deleting; every other type only resets dataMap.
            if (type==0){
                //删除订单
                val dialog: Dialog = ReviewDialog.getTwoBtnDialog(activity, "提示", resources.getString(R.string.order_tip_refund))
                val okBtn = dialog.findViewById<View>(R.id.ok) as Button
                okBtn.setOnClickListener {
                    if (delMap==null){
                        delMap=HashMap()
                    }else{
                        delMap!!.clear()
                    }
                    delMap!!["id"]=SharedPreFerencesTools.getUserId()
                    // pos is captured when the dialog is built, and the order id is read from list
                    // when OK is pressed, so list must not have changed in between.
                    delMap!!["list_id"]=list!![pos].order_id
                    delMap!!["model_id"]=4
                    ZLApplication.getInstance().doCommand("order_refund_del")
                    // The dialog closes right after dispatch; the outcome arrives later through
                    // ModelDel.
                    dialog.dismiss()
                }
                dialog.show()
            }else{
                if (dataMap==null){
                    dataMap=HashMap()
                }else{
                    dataMap!!.clear()
                }
            }
        }
    }

}
