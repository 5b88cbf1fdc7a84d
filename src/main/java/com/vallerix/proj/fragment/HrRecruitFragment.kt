/*
 * Shows recruitment demands in a pull-to-refresh list, with a category filter (cascading popup)
 * and an area filter (list popup) above it. onActivityCreated calls initView, initData and
 * initMonitor in that order. initData binds the adapter, builds the category list and area popup,
 * fills dataMap with default parameters, then registers and runs the "hr_recruit_list" command.
 * Each filter choice or refresh clears and refills the shared dataMap and runs that command again.
 * HrRescruit hands dataMap out through getMap and takes results in onFinish or onError, which
 * refill list and toggle tipLin.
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
import com.vallerix.proj.activity.HrRecruitDetailActivity
import com.vallerix.proj.adapter.HrAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.HrRecruitListCommand
import com.vallerix.proj.bll.core.HrRecruitListCore
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.cascading.CascadingMenuPopWindow
import com.vallerix.proj.cascading.CascadingMenuViewOnSelectListener
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.popup.ListPopup
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

import java.util.ArrayList
import java.util.HashMap

class HrRecruitFragment : BaseFragment() {
    private var mNotifyListener: OnNotifyListener? = null

    private var fragmentView: View? = null

    /**
     * The same instance is handed to the adapter in initData and is cleared and refilled in place
     * by onFinish, so ItemClick's position index matches the adapter's rows.
     */
    private var list: MutableList<MyDemandBean>? = null
    /**
     * Request parameters read back through HrRescruit.getMap; every trigger clears it and writes
     * all four keys cate_id, area_id, limit and start before running the command.
     */
    private var dataMap: MutableMap<String, Any>? = null

    /*控件*/
    private var listView: ListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    /*提示布局*/
    private var tipLin: LinearLayout? = null
    /*左侧选择*/
    private var leftSelectLin: LinearLayout? = null
    /*右侧选择*/
    private var rightSelectLin: LinearLayout? = null
    /*左侧选择文本*/
    private var leftSelectTv: TextView? = null
    /*右侧选择文本*/
    private var rightSelectTv: TextView? = null
    /*listView提示文本*/
    private var textViewTip: TextView? = null

    /*适配器*/
    private var adapter: HrAdapter? = null

    /*分类弹出菜单*/
    private var cascadingMenuPopWindow: CascadingMenuPopWindow? = null
    private var categoryList: MutableList<CategoryBean>? = null
    /**
     * Last chosen category; 0 matches the synthetic "all types" entry added in initData. Kept so
     * that an area change still sends it.
     */
    private var categoryId = 0

    /*区域弹出菜单*/
    private var listPopup: ListPopup? = null
    /**
     * Last chosen area, starting at 0; kept so that a category change still sends it.
     */
    private var areaId = 0

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    /**
     * Inflated with no parent; the view is kept in fragmentView and returned as the fragment's
     * root.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_hr, null)

        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must run first, because initData and initMonitor dereference the views found here with
        // !!.
        initView()

        initData()

        initMonitor()
    }

    private fun initView() {
        //listView数据
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        // Stays visible until onFinish sees at least one row.
        tipLin!!.visibility = View.VISIBLE

        //分类弹出菜单
        leftSelectLin = findViewById(R.id.leftSelectLin) as LinearLayout
        //区域菜单选择
        rightSelectLin = findViewById(R.id.rightSelectLin) as LinearLayout
        rightSelectTv = findViewById(R.id.rightSelectTv) as TextView
        leftSelectTv = findViewById(R.id.leftSelectTv) as TextView

        textViewTip!!.text = resources.getString(R.string.tip_hr_recruit)
    }

    private fun initData() {
        // Closed again by onFinish or onError, whichever the command reports.
        showLoadingDialog("正在加载数据,请稍候...")
        list = ArrayList<MyDemandBean>()
        textViewTip!!.visibility = View.VISIBLE
        adapter = HrAdapter(activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter

        if (categoryList == null) {
            categoryList = ArrayList()
        } else {
            categoryList!!.clear()
        }
        // Synthetic first entry with id 0, placed ahead of the top-level (parentId=0) recruitment
        // categories read from SQLite; picking it sends cate_id 0.
        var cBean = CategoryBean()
        cBean.cateName = "全部类型"
        cBean.id = 0
        cBean.parentId = 0
        cBean.title = ""
        categoryList!!.add(cBean)
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='招聘分类' and parentId=0"))

        // Area picks made in listPopup come back through AreaCall.areaCall.
        var call: AreaSelectCall = AreaCall()
        listPopup = ListPopup(activity, call)

        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }

        dataMap!!.put("cate_id", 0)
        dataMap!!.put("area_id", 0)
        // start 0 with limit 20000 asks for everything in one request; no later code changes
        // start, so there is no paging.
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)

        // Every later trigger only calls doCommand with this key, so they depend on this
        // registration having run first.
        ZLApplication.getInstance().addCommand("hr_recruit_list", HrRecruitListCommand(HrRescruit()))
        ZLApplication.getInstance().doCommand("hr_recruit_list")
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(ItemClick())
        leftSelectLin!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity.window.attributes

                showPopMenu()
            }
        })
        rightSelectLin!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // listPopup is created in initData before this listener is set, so the else branch
                // has a popup to show.
                if (listPopup != null && listPopup!!.isShowing){
                    listPopup!!.dismiss()
                }else{
                    listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
                }
            }
        })
    }

    /**
     * The first call builds the menu and shows it below leftSelectLin. After that, calls alternate
     * between dismissing it and showing it below leftSelectLin.
     */
    private fun showPopMenu() {
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = CascadingMenuPopWindow(activity, categoryList, "招聘分类")
            cascadingMenuPopWindow!!.setFocusable(true)
            cascadingMenuPopWindow!!.setTouchable(true)
            cascadingMenuPopWindow!!.setOutsideTouchable(true)
            cascadingMenuPopWindow!!.setMenuViewOnSelectListener(NMCascadingMenuViewOnSelectListener())
            cascadingMenuPopWindow!!.backgroundAlpha(activity, 1.0f)
            cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
        } else if (cascadingMenuPopWindow != null && cascadingMenuPopWindow!!.isShowing) {
            cascadingMenuPopWindow!!.dismiss()
        } else {
            cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
        }
    }

    internal inner class NMCascadingMenuViewOnSelectListener : CascadingMenuViewOnSelectListener {

        /**
         * Takes the picked category, updates the left label and rebuilds dataMap with the current
         * areaId. For example, area 5 chosen earlier and category 3 now gives cate_id 3, area_id
         * 5.
         */
        override fun getValue(area: CategoryBean) {
            categoryId = area.id
            leftSelectTv!!.text = area.cateName

            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }

            dataMap!!.put("cate_id", categoryId)
            dataMap!!.put("area_id", areaId)
            dataMap!!.put("limit", 20000)
            dataMap!!.put("start", 0)

            ZLApplication.getInstance().doCommand("hr_recruit_list")
        }

    }

    /**
     * 下拉刷新
     */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener{
        /**
         * When online, this sends cate_id 0 and area_id 0 regardless of categoryId, areaId or the
         * labels shown, so a refresh drops both filters from the request.
         */
        override fun onRefresh() {
            if (PublicTools.isConnect(activity)){
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }

                dataMap!!.put("cate_id", 0)
                dataMap!!.put("area_id", 0)
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)

                ZLApplication.getInstance().doCommand("hr_recruit_list")
            }else {
                // When offline no request runs, so the spinner is stopped here; otherwise onFinish
                // or onError stops it.
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    /**
     * listView点击事件
     */
    private inner class ItemClick : AdapterView.OnItemClickListener{
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val intent = Intent().setClass(activity, HrRecruitDetailActivity::class.java)
            // list must still hold the rows the adapter shows; onFinish refills it in place before
            // notifying, which keeps position valid.
            intent.putExtra("demandBean", list!![position])
            startActivity(intent)
        }
    }

    /**
     * 人力招聘数据
     */
    private inner class HrRescruit : HrRecruitListCore{
        override fun onStart(reqMap: MutableMap<String, out Any>) {
        }

        /**
         * Hands the command the live dataMap rather than a copy, so whatever the last trigger
         * wrote is what gets sent.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        /**
         * Stops both the loading dialog and the refresh spinner, then replaces the rows. Only code
         * 1 copies designerList. Any other code leaves list empty, so for example code 0 with 10
         * items still shows tipLin and no rows.
         */
        override fun onFinish(code: Int, message: String, designerList: MutableList<MyDemandBean>) {
            dismissLoadingDialog()
            swipeLayout!!.isRefreshing = false
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }

            if (code == 1) {
                list!!.addAll(designerList)
            }


            // list was just created or cleared above, so it is never null here; only the size
            // decides.
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }

            // The same list instance is passed again, and notifyDataSetChanged redraws the rows
            // from it.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }

        /**
         * Only the dialog and the spinner are stopped; list, the adapter and tipLin keep the
         * previous result.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            swipeLayout!!.isRefreshing = false
        }

    }

    /**
     * 区域选择
     */
    private inner class AreaCall : AreaSelectCall{
        /**
         * Same rebuild as NMCascadingMenuViewOnSelectListener.getValue, but it stores the area and
         * keeps the current categoryId, so both filters are sent together.
         */
        override fun areaCall(bean: AreaBean) {
            areaId = bean.id
            rightSelectTv!!.text = bean.name

            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }

            dataMap!!.put("cate_id", categoryId)
            dataMap!!.put("area_id", areaId)
            dataMap!!.put("limit", 20000)
            dataMap!!.put("start", 0)

            ZLApplication.getInstance().doCommand("hr_recruit_list")
        }

    }
}
