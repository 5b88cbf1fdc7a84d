/*
 * Shows a pull-to-refresh list of bid items fetched by a network command, and opens a web page for
 * a tapped item. onActivityCreated wires the views, loads categories from the local database and
 * registers a BidListCommand under NET_TAG, with an inner BidListCore as its callback, then runs
 * it. The command reads its request parameters through getMap, which returns dataMap. onFinish
 * refills list, toggles the empty tip and refreshes the adapter. A swipe refresh refills dataMap
 * and reruns the same command by tag; initData registers that command before initMonitor installs
 * the refresh listener.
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

/**
 * @ClassName: BidChangeFragment
 * @Description: 招投标
 */
class BidChangeFragment : BaseFragment() {


    private var listView: ListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null

    private var pageView: View? = null
    private var textViewTip: TextView? = null
    /**
     * Item clicks index this list by position, so it must hold the same items the adapter was last
     * given.
     */
    private var list: MutableList<BidBean>? = null
    private var categoryList: MutableList<CategoryBean>? = null
    private var adapter: BidAdapter? = null

    //招投标
    private val cateId = 34
    private val NET_TAG = "bid_list2"
    /**
     * Request parameters handed to the command through getMap; it is cleared and given cate_id
     * again before each request.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var tipLin: LinearLayout? = null
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    /**
     * The host is kept as the notify listener only when it implements OnNotifyListener; otherwise
     * the field stays null.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the XML root's layout params are not applied.
        pageView = inflater!!.inflate(R.layout.fragment_bid, null)
        return pageView
    }

    /**
     * The order is required: initView assigns listView and swipeLayout, which initData and
     * initMonitor then dereference with !!.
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
        textViewTip!!.text = resources.getString(R.string.tip_bid)
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        tipLin!!.setVisibility(View.GONE)

    }

    private fun initData() {
        // Reusing and clearing an existing list keeps repeated initialisation from piling up
        // duplicate categories.
        if (categoryList == null) categoryList = ArrayList() else categoryList!!.clear()
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='文章分类' and parentId=0"))
        // Starts empty; the adapter receives this same reference until onFinish fills it.
        list = ArrayList<BidBean>()
        adapter = BidAdapter(getActivity())
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        if (dataMap == null) dataMap = HashMap() else dataMap!!.clear()
        dataMap!!.put("cate_id", cateId)
        // The command is registered once under NET_TAG and run immediately; later refreshes rerun
        // it only by tag.
        ZLApplication.getInstance().addCommand(NET_TAG, BidListCommand(HrJobList()))
        ZLApplication.getInstance().doCommand(NET_TAG)
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(ItemClick())
    }

    /**
     * 下拉条强制刷新
     *
     */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Without a connection no command runs, so the spinner is stopped here, because no
            // onFinish or onError will stop it.
            if (PublicTools.isConnect(getActivity())) {
                if (dataMap == null) dataMap = HashMap() else dataMap!!.clear()
                dataMap!!.put("cate_id", cateId)
                ZLApplication.getInstance().doCommand(NET_TAG)
            } else {
                swipeLayout!!.setRefreshing(false)
                ToastView.ToastShow(getActivity(), "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // Builds the detail page address from the tapped item's article_id plus a check value
            // that PublicTools derives for the same action name.
            val url = "http://app-site.example/mobile.php?c=searchlist&a=zb_detail2&article_id=" + list!![position].article_id + "&checkInfo=" + PublicTools.getChecKInfo("zb_detail2")
            val intent = Intent(getActivity(), WebViewActivity::class.java)
            intent.putExtra("title", "招投标")
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    private inner class HrJobList : BidListCore {
        override fun onStart(reqMap: Map<String, Any>) {


        }

        /**
         * Returns the live dataMap, so the command sees whatever cate_id was put in before
         * doCommand.
         */
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, recruitList: List<BidBean>) {
            swipeLayout!!.setRefreshing(false)
            // The list is cleared first, so any code other than 1 leaves it empty and shows the
            // tip. For example, code 0 with three items still yields an empty list.
            if (list == null) list = ArrayList() else list!!.clear()
            if (code == 1)
                list!!.addAll(recruitList)
            if (list != null && list!!.size != 0) {
                tipLin!!.setVisibility(View.GONE)
            } else {
                tipLin!!.setVisibility(View.VISIBLE)
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }

        /**
         * Only stops the spinner; the previous list and tip state stay on screen.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.setRefreshing(false)
        }
    }
}
