/*
 * Shows a pull-to-refresh list of bid entries for one fixed category and opens a tapped entry's
 * detail page in a web view. After the activity is created, views are bound, a list command is
 * registered under NET_TAG and run, then refresh and click listeners are attached. The command
 * reads its request parameters from dataMap through HrJobList.getMap and reports back through
 * onFinish or onError, which stop the refresh spinner and update list, the adapter and the
 * empty-state tip.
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

class BidWinFragment : BaseFragment() {
    /**
     * 装载布局
     */
    private var pageView: View? = null
    /**
     * Request parameters that the command reads through HrJobList.getMap; it is handed over by
     * reference, so it must be filled before each doCommand call.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var categoryList: MutableList<CategoryBean?>? = null
    /**
     * Backing list for the adapter; its order matches the rows, so ItemClick indexes it directly
     * by position.
     */
    private var list: MutableList<BidBean?>? = null
    private var adapter: BidAdapter? = null
    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null
    /**
     * Sent as the cate_id request parameter on every load and refresh.
     */
    private val cateId = 33
    /**
     * Key under which the list command is registered once and later run again on refresh.
     */
    private val NET_TAG = "bid_list1"

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            // Stays null when the host activity does not implement OnNotifyListener.
            mNotifyListener = activity as BaseFragment.OnNotifyListener?
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        pageView = inflater!!.inflate(R.layout.fragment_bid, null)
        return pageView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first because initData and initMonitor use the views it binds.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = this.findViewById(R.id.listView) as ListView
        textViewTip = this.findViewById(R.id.textViewTip) as TextView
        textViewTip!!.text = resources.getString(R.string.tip_bid)
        swipeLayout = this.findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        // The empty-state tip stays hidden until a finished load yields no rows.
        tipLin!!.visibility = View.GONE
    }

    private fun initData() {
        if (categoryList == null) {
            categoryList = ArrayList()
        } else {
            categoryList!!.clear()
        }
        val dbCategoryHelper = SQLiteDBHelper.getInstance()
        // Fills categoryList from the local database with rows matching this where clause, after
        // any earlier contents were cleared.
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(dbCategoryHelper, " where title='文章分类' and parentId=0"))
        list = ArrayList()
        adapter = BidAdapter(activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter
        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        dataMap!!["cate_id"] = cateId
        // Registers the command once with HrJobList as its callback; refreshes reuse it by tag
        // instead of adding another.
        ZLApplication.getInstance().addCommand(NET_TAG, BidListCommand(HrJobList()))
        ZLApplication.getInstance().doCommand(NET_TAG)
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // When offline, the spinner is stopped at once and a toast is shown, since no command
            // callback would run to end it.
            if (PublicTools.isConnect(activity)) {
                // Rebuilds the parameters the same way as initData, so a refresh sends the same
                // request.
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["cate_id"] = cateId
                ZLApplication.getInstance().doCommand(NET_TAG)
            } else {
                swipeLayout!!.setRefreshing(false)
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        /**
         * position comes from the list view and indexes list, so the adapter must show list in the
         * same order.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View,
                                 position: Int, id: Long) {
            // 打开招投标详情页面
            val urlString = ("http://bidsite.example/mobile.php?c=searchlist&a=zb_detail2&article_id="
                    + list!![position]!!.article_id + "&checkInfo=" + PublicTools.getChecKInfo("zb_detail2"))
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title", "招投标")
            intent.putExtra("url", urlString)
            startActivity(intent)
        }
    }

    private inner class HrJobList : BidListCore {
        override fun onStart(reqMap: Map<String, *>) {}
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * Rows are replaced, not appended: list is cleared first and refilled only when code is 1,
         * so any other code, for example 0 with five rows, leaves it empty and shows the tip.
         */
        override fun onFinish(code: Int, message: String, recruitList: List<BidBean?>) {
            swipeLayout!!.setRefreshing(false)
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(recruitList)
            }
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
            // Passes the same list instance again and notifies the adapter so the list view
            // redraws the new rows.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }

        override fun onError(e: Exception) {
            // Only the spinner is stopped; the rows already shown are kept.
            swipeLayout!!.setRefreshing(false)
        }
    }
}
