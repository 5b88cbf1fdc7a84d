/*
 * Shows a pull-to-refresh list of MessageBean entries fetched through the app's command registry
 * with type "0". After the activity is created, the views are bound, the adapter is attached to
 * the shared list, and a command keyed "announce_list" is registered with a MessageList callback
 * and run at once. MessageList exposes dataMap as the request parameters, and its onFinish refills
 * the list, refreshes the adapter and toggles the empty-state tip. A swipe rebuilds dataMap and
 * reruns the same key, and tapping a row opens MessageDetailActivity with that row's bean.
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
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.activity.MessageDetailActivity
import com.vallerix.proj.adapter.MessageAdapter
import com.vallerix.proj.bean.MessageBean
import com.vallerix.proj.bll.command.detail.AnnounceListCommand
import com.vallerix.proj.bll.core.AnnounceListCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.util.ArrayList
import java.util.HashMap

class MessageAllFragment : BaseFragment() {

    private var fragmentView: View? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null

    private var adapter: MessageAdapter? = null
    /**
     * The adapter and ItemClick share this list instance, so a clicked position indexes straight
     * into it.
     */
    private var list: MutableList<MessageBean>? = null

    /**
     * Request parameters shared by initData, onRefresh and MessageList.getMap.
     */
    private var dataMap: MutableMap<String, Any>? = null

    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    //Android
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity as BaseFragment.OnNotifyListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_message, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initData and initMonitor dereference the views it
        // assigns with !!.
        initView()
        initData()
        initMonitor()
    }

    //Init
    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_my_message)
        tipLin!!.visibility = View.GONE
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
    }

    private fun initData() {
        setData()
        adapter = MessageAdapter(activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter
        dataMap = HashMap()
        // start 0 and limit 20000, together with the user id and type "0", make up the full
        // parameter set, and onRefresh writes the same four.
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("type", "0")
        // The key given to addCommand must match the one passed to doCommand here and in
        // onRefresh. Each onActivityCreated registers a fresh command bound to this fragment's
        // MessageList.
        ZLApplication.getInstance().addCommand("announce_list", AnnounceListCommand(MessageList()))
        ZLApplication.getInstance().doCommand("announce_list")
    }

    private fun setData() {
        if (list == null) {
            list = ArrayList()
        } else {
            list!!.clear()
        }
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        //Swipe
        override fun onRefresh() {
            if (PublicTools.isConnect(activity)) {
                // The map is cleared in place, so no stale keys remain before the four parameters
                // are written again.
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["limit"] = 20000
                dataMap!!["start"] = 0
                dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                dataMap!!["type"] = "0"
                ZLApplication.getInstance().doCommand("announce_list")
            } else {
                // With no connection no request is sent, so the spinner is stopped here and a
                // network-error toast is shown instead.
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        //Adapter
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val intent = Intent().setClass(activity, MessageDetailActivity::class.java)
            // MessageBean must be Parcelable or Serializable for this putExtra overload to
            // compile.
            intent.putExtra("messageBean", list!![position])
            startActivity(intent)
        }
    }

    private inner class MessageList : AnnounceListCore {
        //Http
        override fun onStart(reqMap: Map<String, Any>) {}
        /**
         * Returns the live field, so a caller gets whatever parameters onRefresh last wrote.
         */
        override fun getMap(): Map<String, Any?>? = dataMap

        override fun onFinish(code: Int, message: String, mlist: List<MessageBean>) {
            swipeLayout!!.isRefreshing = false
            // Emptying first makes each response replace the previous contents rather than append
            // to them.
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            // Only code 1 adds results, and message is ignored. For example, code 0 with three
            // beans leaves the list empty and makes the tip visible.
            if (code == 1) {
                list!!.addAll(mlist)
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            if (list != null && list!!.size != 0) {
                tipLin!!.visibility = View.GONE
            } else {
                tipLin!!.visibility = View.VISIBLE
            }
        }

        override fun onError(e: Exception) {
            // A failed request only stops the spinner. The list and the tip keep their previous
            // state.
            swipeLayout!!.isRefreshing = false
        }
    }
}
