/*
 * Shows a refreshable list of bid notices for one fixed category and opens a tapped notice in a
 * web view. Once the host activity exists, the views are bound, the list is loaded and then the
 * listeners are set. Loading goes through a command registered under NET_TAG, which reads its
 * parameters from dataMap through the HrJobList callback and returns results to it. The callback
 * replaces the contents of list, which the adapter and the click handler both use.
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
import com.vallerix.proj.activity.BidActivity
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

/**
 * 描述：招标公告
 */
class BidNoticeFragment : BaseFragment() {

    private var pageView: View? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    private var adapter: BidAdapter? = null
    private var list: MutableList<BidBean>? = null

    private var tipLin: LinearLayout? = null

    /**
     * Request parameters that the command reads through HrJobList.getMap; it holds only cate_id.
     */
    private var dataMap: MutableMap<String, Any>? = null

    /**
     * The key under which the command is registered in initData and run again by each
     * pull-to-refresh.
     */
    private val NET_TAG = "bid_list0"

    private val cateId = 32
    private var textViewTip: TextView? = null
    private var categoryList: MutableList<CategoryBean>? = null

    /**
     * Stays null unless the host activity implements OnNotifyListener.
     */
    private var mNotifyListener: OnNotifyListener? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity as OnNotifyListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        pageView = inflater!!.inflate(R.layout.fragment_bid, null)
        return pageView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initData and initMonitor use the views it looks up.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        textViewTip!!.text = resources.getString(R.string.tip_bid)

        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        tipLin = findViewById(R.id.tipLin) as LinearLayout
        // Hidden until a load finishes with an empty list.
        tipLin!!.visibility = View.GONE
    }

    private fun initData() {
        if (categoryList == null) {
            categoryList = ArrayList()
        } else {
            categoryList!!.clear()
        }
        // Fills categoryList from the local SQLite dictionary with the rows whose where clause
        // matches; any earlier entries are cleared first.
        categoryList!!.addAll(
            SQLiteDBCategoryInfo.getDictList(
                SQLiteDBHelper.getInstance(),
                " where title='文章分类' and parentId=0"
            )
        )

        list = ArrayList()
        adapter = BidAdapter(activity)
        // The adapter gets this list, and onFinish later fills it, so list positions in the
        // ListView line up with the indexes that ItemClick uses.
        adapter!!.setData(list)
        listView!!.adapter = adapter

        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        dataMap!!["cate_id"] = cateId

        // The command is registered once, here, and onRefresh only runs it again by the same tag.
        ZLApplication.getInstance().addCommand(NET_TAG, BidListCommand(HrJobList()))
        ZLApplication.getInstance().doCommand(NET_TAG)
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }

    /**
     * 描述：下拉刷新监听类
     */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // When the device is offline, no request is sent; the spinner is stopped at once and a
            // toast is shown instead.
            if (PublicTools.isConnect(activity)) {
                // 网络已连接
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                // dataMap is rebuilt with the same cate_id each time, so a refresh asks again for
                // the first load's data.
                dataMap!!["cate_id"] = cateId

                ZLApplication.getInstance().doCommand(NET_TAG)
            } else {
                // 网络未连接
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    /**
     * 描述：ListView点击监听类
     */
    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View,
                                 position: Int, id: Long) {
            // position comes from the ListView and indexes the same list the adapter shows.
            val articleId = list!![position].article_id
            val checkInfo = PublicTools.getChecKInfo("zb_detail2")

            val url = StringBuilder()
                .append("http://bidportal.example/")
                .append("mobile.php?c=searchlist&a=zb_detail2")
                .append("&article_id=").append(articleId)
                .append("&checkInfo=").append(checkInfo).toString()
            // The built link and a fixed title go to WebViewActivity as the "url" and "title"
            // extras.
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "招投标")
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    /**
     * 描述：招标列表回调类
     */
    private inner class HrJobList : BidListCore {
        override fun onStart(reqMap: Map<String, Any>) {}

        /**
         * Returns the live map, not a copy, so changes made in onRefresh reach the next request.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String,
                              recruitList: MutableList<BidBean>) {
            // The loading indicator belongs to the host activity and is dismissed only if
            // BidActivity.INSTANCE is set.
            if (BidActivity.INSTANCE != null) {
                BidActivity.INSTANCE!!.dismissLoad()
            }
            swipeLayout!!.isRefreshing = false
            if (list == null) {
                list = ArrayList()
            } else {
                // The old rows are always dropped, so a failed load leaves the list empty instead
                // of stale.
                list!!.clear()
            }
            // Rows are kept only when code is 1. For example, code 0 with 5 rows gives an empty
            // list, so the tip is shown.
            if (code == 1) {
                list!!.addAll(recruitList)
            }

            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }

            // The adapter is given the list again and then redrawn, so the displayed rows match
            // the new contents.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }

        /**
         * On an exception, the spinner and the loader are stopped, but the list and the tip keep
         * whatever they showed before.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
            if (BidActivity.INSTANCE != null) {
                BidActivity.INSTANCE!!.dismissLoad()
            }
        }
    }
}
