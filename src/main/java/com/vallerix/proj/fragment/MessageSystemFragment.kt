/*
 * Shows a pull-to-refresh list of system messages loaded through an application-wide command
 * registered under the key "announce_list_system". After the activity is created, views are bound,
 * an empty list is passed to the adapter, a request map is filled, and the command is registered
 * and run. The command reads that map through the MessageList callback's getMap, and the callback
 * writes the results back into the list. A refresh refills the same map and reruns the same key,
 * and tapping a row opens a detail screen with that row's bean.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.content.Context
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
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * 消息Fragment
 */
class MessageSystemFragment : BaseFragment() {
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    private var list: MutableList<MessageBean>? = null
    private var adapter: MessageAdapter? = null
    private var dataMap: MutableMap<String, Any?>? = null
    private var listView: ListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null

    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null

    private var fragmentView: View? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Kept only when the host activity implements the listener; otherwise it stays null.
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

        // Order matters: initData and initMonitor dereference listView and swipeLayout with !!, so
        // calling them before initView would throw.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView

        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_my_message)
        // Hidden until the first result arrives and onFinish decides whether the list is empty.
        tipLin!!.visibility = View.GONE

        /**
         * swipe
         */
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)

    }

    private fun initData() {
        showLoadingDialog("正在加载数据,请稍候...")

        // Ensures list is non-null and empty before it is handed to the adapter.
        setData()

        val context: Context = activity
        adapter = MessageAdapter(context)
        adapter!!.setData(list)
        listView!!.adapter = adapter

        dataMap = HashMap()
        // Start 0 with a limit of 20000 asks for everything in one page; the id is the stored user
        // id.
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("type", "1")

        // The command has to be registered under this key before doCommand, and refreshes later
        // rely on this registration since they only call doCommand.
        ZLApplication.getInstance().addCommand("announce_list_system", AnnounceListCommand(MessageList()));
        ZLApplication.getInstance().doCommand("announce_list_system");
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

        override fun onRefresh() {
            if (PublicTools.isConnect(activity)) {
                // Refilled with the same four values; because getMap returns this field, the rerun
                // command sees the current map.
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("type", "1")

                ZLApplication.getInstance().doCommand("announce_list_system");
            } else {
                // With no connection no callback will arrive, so the spinner is stopped here.
                swipeLayout!!.setRefreshing(false)
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        /**
         * listView点击监听
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val intent = Intent().setClass(activity, MessageDetailActivity::class.java)
            // The position indexes list directly, so rows must follow list order; the cast throws
            // ClassCastException if MessageBean is not Serializable.
            intent.putExtra("messageBean", list!![position] as Serializable)
            startActivity(intent)
        }

    }

    private inner class MessageList : AnnounceListCore {

        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun onFinish(code: Int, message: String, mlist: List<MessageBean>) {
            dismissLoadingDialog()
            swipeLayout!!.isRefreshing = false
            // The list is emptied before the code is checked, so any code other than 1 clears the
            // rows. For example, code 1 with 3 items gives 3 rows and hides the tip, while code 0
            // gives 0 rows and shows it.
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(mlist)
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
         * Only the dialog and spinner are reset, so the previous rows and tip state stay as they
         * were.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            swipeLayout!!.isRefreshing = false
        }

        /**
         * Returns the live field rather than a copy, so the command gets whatever map the fragment
         * holds when it runs.
         */
        override fun getMap(): Map<String, Any?>? {
            return dataMap
        }
    }
}
