/*
 * Shows the signed-in user's orders that await evaluation in a pull-to-refresh list, and lets the
 * user delete an order or open its evaluation or detail screen. onActivityCreated runs initView,
 * then initData, then initMonitor: initData binds OrderAdapter, registers the list and delete
 * commands on the application singleton and fires the list command once. OderNet supplies orderMap
 * as the list request and, in onFinish, refills the shared list, refreshes the adapter and toggles
 * the empty tip. Pull-to-refresh, a RESULT_OK from a started screen and a successful delete all
 * rebuild orderMap the same way and rerun "order_un_evaluation". A delete fills delMap and runs
 * "order_un_evaluation_del", whose result lands in ModelDel.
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
import com.vallerix.proj.activity.OrderDetailActivity
import com.vallerix.proj.activity.ReleaseEvaluationActivity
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
import java.util.ArrayList
import java.util.HashMap

/**
 * 我的待评价
 */
class OrderUnEvaluationFragment() : BaseFragment() {
    private var fragmentView: View? = null
    private var listView: ListView? = null
    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null
    private var adapter: OrderAdapter? = null
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Stays null until the first OderNet.onFinish; afterwards it is the same object the adapter
     * displays, which is why item clicks and adapter callbacks can index it by row position.
     */
    var list: MutableList<OrderBean>? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    /**
     * Request parameters for the delete command, filled only when the user confirms a delete and
     * handed over by ModelDel.getMap.
     */
    private var delMap: MutableMap<String, Any>? = null
    /**
     * Request parameters for the list command, cleared and refilled with the user id and status 4
     * before every run of "order_un_evaluation".
     */
    private var orderMap: MutableMap<String, Any>? = null
    /**
     * Set only when the host activity implements OnNotifyListener; otherwise it remains null.
     */
    private var mNotifyListener: OnNotifyListener? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root view's layout params in the XML are not applied
        // from a container.
        fragmentView = inflater!!.inflate(R.layout.fragment_order, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first because initData attaches the adapter to listView, and the fetch
        // it starts later touches swipeLayout and tipLin.
        initView()
        initData();
        initMonitor()
    }

    /**
     *  初始化 UI
     */
    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        // Kept hidden until a load finishes with an empty list.
        tipLin!!.visibility=View.GONE
        textViewTip!!.text = resources.getString(R.string.tip_my_order)

        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light)

    }

    /**
     * 初始化 Data 并访问网络
     */
    private fun initData() {
        // MyOrderCall lets row buttons in the adapter call back into orderOperation with an action
        // type and the row position.
        adapter = OrderAdapter(activity, MyOrderCall())
        // On first creation list is still null here; onFinish sets the data again once it exists.
        adapter!!.setData(list)
        listView!!.adapter = adapter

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
        // OderNet.getMap returns this map, so these values are what the list command receives.
        orderMap!!["id"] = SharedPreFerencesTools.getUserId()
        orderMap!!["status"] = 4

        // The command key must match every later doCommand call; registering and running it here
        // performs the initial load.
        ZLApplication.getInstance().addCommand("order_un_evaluation", OrderCommand(OderNet()))
        ZLApplication.getInstance().doCommand("order_un_evaluation")

        // Only registered here; it runs only from the confirm button of the delete dialog.
        ZLApplication.getInstance().addCommand("order_un_evaluation_del", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }


    /**
     * 跳转 回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //调整 详情界面 评价了
        if (resultCode == Activity.RESULT_OK) {
            if (orderMap == null) {
                orderMap = HashMap()
            } else {
                orderMap!!.clear()
            }
            orderMap!!["id"] = SharedPreFerencesTools.getUserId()
            orderMap!!["status"] = 4
            ZLApplication.getInstance().doCommand("order_un_evaluation")
        }
    }

    /**
     * 下拉刷新 回調
     */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            if (PublicTools.isConnect(activity)) {
                if (orderMap == null) {
                    orderMap = HashMap()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                orderMap!!["status"] = 4
                ZLApplication.getInstance().doCommand("order_un_evaluation")
            } else {
                // No command runs on this path, so the spinner must be stopped here; otherwise
                // onFinish or onError stops it.
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity,
                        "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5!",
                        Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     *  列表 点击事件
     */
    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val intent = Intent().setClass(activity, OrderDetailActivity::class.java)
            // position indexes list directly, which holds because the adapter shows this same
            // list.
            intent.putExtra("orderBean", list!![position] as Serializable)
            startActivityForResult(intent, 1010)
        }
    }

    /**
     * 我的 待 评价 网络请求
     */
    private inner class OderNet : OrderCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return orderMap
        }

        override fun onFinish(code: Int, message: String, datas: List<OrderBean>?) {
            // Stopped on every result, success or not.
            swipeLayout!!.isRefreshing = false
            if (list == null) {
                list = ArrayList()
            } else {
                // Cleared in place instead of replaced, so the adapter keeps the same object; with
                // any code other than 1, even if datas holds 5 orders, the list ends empty and the
                // tip shows.
                list!!.clear()
            }
            if (code == 1) {
                if (datas != null) {
                    list!!.addAll(datas)
                }
            }
            // Passed again because list may have been created just above.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()

            if (list == null) {
                // Reached when list has no rows, so the tip replaces the empty list.
                tipLin!!.visibility = View.VISIBLE
            } else if (list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
        }

        override fun onError(e: Exception) {
            // Only the spinner is reset; list and tip keep their previous state.
            swipeLayout!!.isRefreshing = false
        }
    }

    /** *****************************************************************************************删除订单 ****************************************** */

    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any>? {
            return delMap
        }

        /**
         * A successful delete reloads the whole list from the server instead of removing the row
         * locally.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                if (orderMap == null) {
                    orderMap = HashMap()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                orderMap!!["status"] = 4
                ZLApplication.getInstance().doCommand("order_un_evaluation")
            } else {
                // Failure shows the message returned with the result.
                ToastView.ToastShow(activity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            // Duration 0 is the same value as Toast.LENGTH_SHORT.
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", 0)
        }
    }

    /**
     * 回调接口 实现
     */
    internal inner class MyOrderCall : OrderCall {
        override fun orderOperation(type: Int, pos: Int) {
            // Type 0 opens the delete confirmation; any other type opens the evaluation screen for
            // the row.
            if (type == 0) {
                // 删除  提醒
                val dialog = ReviewDialog.getTwoBtnDialog(activity, "\u63d0\u793a",
                        resources.getString(R.string.order_tip_del))
                val okBtn = dialog.findViewById<Button>(R.id.ok)
                okBtn.setOnClickListener {
                    if (delMap == null) {
                        delMap = HashMap();
                    } else {
                        delMap!!.clear()
                    }
                    delMap!!["id"] = SharedPreFerencesTools.getUserId()
                    // Reads the order at pos when the button is pressed, so it relies on list not
                    // having changed since the dialog opened.
                    delMap!!["list_id"] = list!![pos].order_id
                    delMap!!["model_id"] = 4
                    // The outcome arrives in ModelDel.onFinish or ModelDel.onError.
                    ZLApplication.getInstance().doCommand("order_un_evaluation_del")
                    dialog.dismiss()
                }
                dialog.show()
            } else {
                val intent = Intent().setClass(activity, ReleaseEvaluationActivity::class.java)
                intent.putExtra("orderBean", list!![pos] as Serializable)
                // When this screen returns RESULT_OK, onActivityResult reloads the list.
                startActivityForResult(intent, 1009)
            }
        }

        private inner class DelClick(private val pos: Int) : View.OnClickListener {

            override fun onClick(v: View) {
                if (orderMap == null) {
                    orderMap = HashMap()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!["id"] = SharedPreFerencesTools.getUserId()
                orderMap!!["list_id"] = list!![pos].order_id
                orderMap!!["model_id"] = 4
                ZLApplication.getInstance().doCommand("order_un_evaluation_del")
            }
        }
    }
}
