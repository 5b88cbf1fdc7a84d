/*
 * Shows a filterable list of design demands, refreshed by pull-to-refresh, a category dropdown and
 * an area dropdown. After the activity is created, views are bound, a command keyed
 * "design_need_list" is registered, and listeners are attached. Every load path rebuilds the
 * shared dataMap from categoryId and areaId and then runs that command. The DesignNeed core hands
 * the command that map through getMap and receives the results in onFinish or onError. Those
 * callbacks refill the one list object shared with the adapter and show the tip bar when no rows
 * remain.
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
import com.vallerix.proj.activity.DemandDetailActivity
import com.vallerix.proj.adapter.DemandAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.DesignNeedListCommand
import com.vallerix.proj.bll.core.DesignNeedListCore
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.cascading.CascadingMenuPopWindow
import com.vallerix.proj.cascading.CascadingMenuViewOnSelectListener
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.popup.ListPopup
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView
import java.io.Serializable

/**
 * 设计  Fragment
 */
class DesignerNeedFragment : BaseFragment() {
    /**
     * Created in initData; onFinish and onError call setData and notifyDataSetChanged on it after
     * each load.
     */
    private var adapter: DemandAdapter? = null
    /**
     * Set only when the host activity implements OnNotifyListener; otherwise it stays null.
     */
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null
    private var fragmentView: View? = null
    private var listView: ListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    //第一级筛选条件
    private var leftSelectLin: LinearLayout? = null
    private var leftSelectTv: TextView? = null
    //第二级筛选条件
    private var rightSelectLin: LinearLayout? = null
    private var rightSelectTv: TextView? = null
    //区级下拉栏
    private var listPopup: ListPopup? = null
    //分类选择器
    private var cascadingMenuPopWindow: CascadingMenuPopWindow? = null
    //参数
    private var categoryId: Int = 0                //分类id
    /**
     * Starts at 0, and areaCall overwrites it with the chosen AreaBean id.
     */
    private var areaId: Int = 0                   //地区id
    private var categoryList: MutableList<CategoryBean>? = null    //分类列表
    /**
     * Null until the first onFinish or onError, which create it and afterwards only clear and
     * refill the same instance.
     */
    private var list: MutableList<MyDemandBean>? = null
    private var textViewTip: TextView? = null    //提示
    private var tipLin: LinearLayout? = null    //提示条
    /**
     * Request parameters returned by DesignNeed.getMap, so it must be rebuilt before each
     * doCommand call.
     */
    private var dataMap: MutableMap<String, Any>? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener)
            mNotifyListener = activity as BaseFragment.OnNotifyListener?
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        fragmentView = inflater!!.inflate(R.layout.fragment_design, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: initData and initMonitor dereference the views that initView binds
        // with !!.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView

        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_designer)
        // The tip bar starts hidden and is shown later by onFinish or onError when the list is
        // empty.
        tipLin!!.visibility = View.GONE
        leftSelectLin = findViewById(R.id.leftSelectLin) as LinearLayout
        rightSelectLin = findViewById(R.id.rightSelectLin) as LinearLayout
        rightSelectTv = findViewById(R.id.rightSelectTv) as TextView
        leftSelectTv = findViewById(R.id.leftSelectTv) as TextView
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
    }

    private fun initData() {
        if (categoryList == null)
            categoryList = ArrayList<CategoryBean>()
        else
            categoryList!!.clear()
        // This first entry has id 0, the same as the initial categoryId, so picking it resets the
        // category filter to its starting value.
        var cBean: CategoryBean = CategoryBean()
        cBean.cateName = "全部类型"
        cBean.id = 0
        cBean.parentId = 0
        cBean.title = ""
        categoryList!!.add(cBean)
        // The real categories follow the id-0 entry and are read from the SQLite dictionary
        // filtered by title.
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='设计需求分类'"))

        adapter = DemandAdapter(this@DesignerNeedFragment.activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter

        dataMap = HashMap()
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("cate_id", categoryId)
        dataMap!!.put("area_id", areaId)
        listPopup = ListPopup(activity, AreaCall())
        // The command is registered under a string key, and each later load runs it by that same
        // key.
        ZLApplication.getInstance().addCommand("design_need_list",
                DesignNeedListCommand(DesignNeed()))
        // The first load runs with cate_id 0 and area_id 0 because no filter has been chosen yet.
        ZLApplication.getInstance().doCommand("design_need_list")
    }

    private fun initMonitor() {
        //下拉刷新
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ListViewOnItemClickListener()
        leftSelectLin!!.setOnClickListener(View.OnClickListener {
            activity.window.attributes
            showPopMenu()
        })
        // Tapping the area bar toggles the dropdown, closing it if open and otherwise opening it
        // under the bar.
        rightSelectLin!!.setOnClickListener(View.OnClickListener {
            if (listPopup != null && listPopup!!.isShowing) {
                listPopup!!.dismiss()
            } else {
                listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
            }
        })
    }

    //点击监听
    private inner class ListViewOnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val intent = Intent().setClass(activity, DemandDetailActivity::class.java)
            // The position indexes into list, the same object handed to the adapter, so rows and
            // beans line up.
            intent.putExtra("demandBean", list!![position] as Serializable)
            intent.putExtra("type", 2)
            startActivity(intent)
        }
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // The request is sent only when PublicTools.isConnect reports a connection; otherwise
            // the spinner stops and a toast is shown.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                // Filters are kept: the current categoryId and areaId are written back, and start
                // stays 0 on every path.
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("cate_id", categoryId)
                dataMap!!.put("area_id", areaId)
                // Each refresh replaces listPopup with a new instance, so an open area dropdown is
                // dismissed before it is replaced.
                if (listPopup != null && listPopup!!.isShowing)
                    listPopup!!.dismiss()
                listPopup = ListPopup(activity, AreaCall())
                ZLApplication.getInstance().doCommand("design_need_list")
            } else {
                // The spinner is turned off here because no onFinish or onError will follow
                // without a request.
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    //显示popup
    private fun showPopMenu() {
        // The popup is built once, on the first tap, from the categoryList filled in initData;
        // later taps only toggle it.
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = CascadingMenuPopWindow(activity, categoryList, "设计分类")
            cascadingMenuPopWindow!!.isFocusable = true
            cascadingMenuPopWindow!!.isTouchable = true
            cascadingMenuPopWindow!!.isOutsideTouchable = true
            cascadingMenuPopWindow!!.setMenuViewOnSelectListener(NMCascadingMenuViewOnSelectListener())
            cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
        } else {
            if (!cascadingMenuPopWindow!!.isShowing)
                cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
            else {
                cascadingMenuPopWindow!!.dismiss()
            }
        }
    }

    //分类选择监听
    inner class NMCascadingMenuViewOnSelectListener : CascadingMenuViewOnSelectListener {
        override fun getValue(area: CategoryBean) {
            // Only the category part of the filter changes; areaId keeps its last value, so both
            // filters combine in the request.
            categoryId = area.id
            leftSelectTv!!.text = area.cateName
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            // The whole map is cleared and rebuilt, so the request always carries exactly these
            // four keys.
            dataMap!!.put("limit", 20000)
            dataMap!!.put("start", 0)
            dataMap!!.put("cate_id", categoryId)
            dataMap!!.put("area_id", areaId)
            ZLApplication.getInstance().doCommand("design_need_list")
        }
    }

    //城市监听
    private inner class AreaCall : AreaSelectCall {
        override fun areaCall(bean: AreaBean) {
            // Each ListPopup gets its own AreaCall, but all of them write the same fragment
            // fields, so a popup built during a refresh behaves like the first.
            areaId = bean.id
            rightSelectTv!!.text = bean.name
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            dataMap!!.put("limit", 20000)
            dataMap!!.put("start", 0)
            dataMap!!.put("cate_id", categoryId)
            dataMap!!.put("area_id", areaId)
            ZLApplication.getInstance().doCommand("design_need_list")
        }
    }

    private inner class DesignNeed : DesignNeedListCore {
        /**
         * The map is returned as it is, not copied, so the values present when the command reads
         * it are the ones sent.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun onFinish(code: Int, message: String, designerList: List<MyDemandBean>) {
            // Each finished load stops the spinner, whether it came from a pull, a filter change
            // or the first load.
            swipeLayout!!.isRefreshing = false
            if (list == null)
                list = ArrayList<MyDemandBean>()
            else
                list!!.clear()
            // Rows are added only when code equals 1; any other code leaves the list empty, and
            // the tip bar is shown.
            if (code == 1) {
                list!!.addAll(designerList)
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            // Example: a load returning code 1 with zero rows also ends with the tip bar shown.
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * The spinner is reset and the rows are cleared, so no rows of an earlier filter stay shown.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
            if (list == null)
                list = ArrayList<MyDemandBean>()
            else
                list!!.clear()
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            // The tip bar is shown on every error, even when earlier rows had been displayed.
            tipLin!!.visibility = View.VISIBLE
            ToastView.ToastShow(activity, "加载失败，请稍后重试!", Toast.LENGTH_SHORT)
        }
    }
}
