/*
 * Shows a pull-to-refresh list of bid items for one fixed category, fetched by a network command
 * that is registered with the application under NET_TAG. onActivityCreated runs initView, initData
 * and initMonitor in that order, because the later steps dereference the views found first. The
 * request reads its parameters from dataMap through HrJobList.getMap, and HrJobList.onFinish
 * refills list, which both the adapter and the row click handler read. Tapping a row opens a web
 * page for that item's article_id.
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

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.activity.WebViewActivity
import com.vallerix.proj.adapter.BidAdapter
import com.vallerix.proj.bean.BidBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bll.command.detail.BidListCommand
import com.vallerix.proj.bll.core.BidListCore
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

import java.util.ArrayList
import java.util.HashMap

class BidPurchaseFragment : BaseFragment() {

    // 网络请求标识
    private val NET_TAG = "bid_list3"
    // 控件、组件
    private var pageView: View? = null
    private var textViewTip: TextView? = null
    private var listView: ListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var tipLin: LinearLayout? = null
    // 适配器
    private var adapter: BidAdapter? = null
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    private val cateId = 35
    private var categoryList: MutableList<CategoryBean>? = null
    // 数据
    private var list: MutableList<BidBean>? = null
    private var dataMap: MutableMap<String, Any>? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        pageView = inflater!!.inflate(R.layout.fragment_bid, null)
        return pageView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        textViewTip!!.text = resources.getString(R.string.tip_bid)
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        tipLin!!.visibility = View.GONE
    }

    private fun initData() {
        // Clearing instead of recreating keeps the same list object and prevents duplicate rows
        // from piling up if initData runs again.
        if (categoryList == null)
            categoryList = ArrayList()
        else
            categoryList!!.clear()
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='文章分类' and parentId=0"))
        // The adapter starts with an empty list, so nothing is shown until onFinish delivers
        // results.
        list = ArrayList()
        adapter = BidAdapter(activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter
        if (dataMap == null)
            dataMap = HashMap()
        else
            dataMap!!.clear()
        // Every request, both the first one and each refresh, asks for the same fixed category,
        // 35.
        dataMap!!["cate_id"] = cateId
        // The command must be registered under NET_TAG before doCommand(NET_TAG). Refreshes reuse
        // this registration instead of adding it again.
        ZLApplication.getInstance().addCommand(NET_TAG, BidListCommand(HrJobList()))
        ZLApplication.getInstance().doCommand(NET_TAG)
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(ItemClick())
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // When there is no connection, no command runs and no callback will arrive, so the
            // spinner has to be stopped here.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null)
                    dataMap = HashMap()
                else
                    dataMap!!.clear()
                dataMap!!["cate_id"] = cateId
                ZLApplication.getInstance().doCommand(NET_TAG)
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The position indexes list directly, and list is the same collection the adapter
            // displays. For example, tapping the third row uses list[2].article_id.
            val url = "http://portal.example/mobile.php?c=searchlist&a=zb_detail2&article_id=" + list!![position].article_id + "&checkInfo=" + PublicTools.getChecKInfo("zb_detail2")
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "招投标")
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    private inner class HrJobList : BidListCore {
        /**
         * Returns the live map rather than a copy, so any edits made before doCommand are what the
         * request sends.
         */
        override fun getMap(): Map<String, Any>? = dataMap

        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun onFinish(code: Int, message: String, recruitList: MutableList<BidBean>) {
            // The spinner stops for every result code, not only for success.
            swipeLayout!!.isRefreshing = false
            if (list == null)
                list = ArrayList()
            else
                list!!.clear()
            // Only code 1 adds results. With any other code, for example 0 with items attached,
            // the list stays empty and the empty-result tip is shown.
            if (code == 1)
                list!!.addAll(recruitList)
            if (list == null || list!!.size == 0)
                tipLin!!.visibility = View.VISIBLE
            else
                tipLin!!.visibility = View.GONE
            // The list is handed to the adapter again because it may have been recreated above
            // when it was null.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }


        override fun onError(e: Exception) {
            // An error only stops the spinner. The previously shown rows and the tip's visibility
            // stay as they were.
            swipeLayout!!.isRefreshing = false
        }

    }
}
