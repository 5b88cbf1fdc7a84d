/*
 * Shows a list of designer résumés that the user can filter by category and by area, and can
 * refresh with a swipe. Once the activity is created, the views are bound. A category list is then
 * built from the local database, with a leading "all" entry whose id is 0. Finally a "design_list"
 * command is registered and run. DesignList hands out dataMap from getMap and takes the outcome in
 * onFinish or onError. The category pop-up, the area pop-up and the swipe refresh each rebuild
 * dataMap from the current categoryId and areaId and run the same command again.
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
import com.vallerix.proj.activity.DesignDetailActivity
import com.vallerix.proj.adapter.DesignAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.bll.command.detail.DesignListCommand
import com.vallerix.proj.bll.core.DesignListCore
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.cascading.CascadingMenuPopWindow
import com.vallerix.proj.cascading.CascadingMenuViewOnSelectListener
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.popup.ListPopup
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

import java.io.Serializable

class DesignerFragment : BaseFragment() {

    private var swipeLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null

    /**
     * Set only when the hosting activity implements OnNotifyListener; otherwise it stays null.
     */
    private var mNotifyListener: OnNotifyListener? = null

    private var leftSelectTv: TextView? = null
    private var rightSelectTv: TextView? = null
    private var leftSelectLin: LinearLayout? = null
    private var rightSelectLin: LinearLayout? = null

    /**
     * Query parameters for "design_list", always filled with the same four keys: limit, start,
     * cate_id and area_id. getMap returns this same object, so whatever it holds when doCommand
     * runs is what gets sent.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var adapter: DesignAdapter? = null
    /**
     * Stays null until the first onFinish, so the adapter first receives null. Later results reuse
     * and clear this instance, so the adapter and ItemClick keep seeing the same list.
     */
    private var list: MutableList<ResumeBean>? = null

    private var cascadingMenuPopWindow: CascadingMenuPopWindow? = null
    private var listPopup: ListPopup? = null
    private var categoryList: MutableList<CategoryBean>? = null
    /**
     * 0 matches the synthetic "all types" entry added in initData, so picking that entry resets
     * the filter to its start value.
     */
    private var categoryId = 0
    private var areaId = 0

    /*加载通知监听器*/
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Only an activity that implements the interface is kept; any other host is ignored
        // without error.
        if (activity is OnNotifyListener) {
            this.mNotifyListener = activity
        }
    }

    private var fragmentView: View? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragmentView = inflater!!.inflate(R.layout.fragment_design, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The order matters: initData uses views bound in initView, and the right-side click
        // handler in initMonitor uses the listPopup created in initData.
        this.initView()
        this.initData()
        this.initMonitor()

    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = this.resources.getString(R.string.tip_designer)
        // The empty-result hint stays hidden until onFinish knows whether the list is empty.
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
        // Closed again in DesignList.onFinish or onError, whichever the command reports.
        this.showLoadingDialog("正在加载数据,请稍候...")
        // Reuses and clears the list so a repeated call does not duplicate the categories.
        if (categoryList == null)
            categoryList = ArrayList()
        else
            categoryList!!.clear()

        // Synthetic first entry with id 0 and parent 0; choosing it in the cascading menu sets
        // categoryId back to 0.
        val cBean = CategoryBean()
        cBean.cateName = "全部类型"
        cBean.id = 0
        cBean.parentId = 0
        cBean.title = ""
        categoryList!!.add(cBean)

        // Database categories are appended after the "all" entry, so they start at index 1.
        categoryList!!.addAll(SQLiteDBCategoryInfo.getCategoryListByName(SQLiteDBHelper.getInstance(), "简历分类", "设计师"))
        // Only the text becomes visible here; its container tipLin stays gone until a result is
        // empty.
        textViewTip!!.visibility = View.VISIBLE

        adapter = DesignAdapter(activity!!)
        adapter!!.setData(list)
        listView!!.adapter = adapter

        dataMap = HashMap()
        // A start of 0 and a limit of 20000 ask for everything in one request; this class does no
        // paging.
        dataMap!!["limit"] = 20000
        dataMap!!["start"] = 0
        dataMap!!["cate_id"] = categoryId
        dataMap!!["area_id"] = areaId

        listPopup = ListPopup(activity!!, AreaCall())
        // Every later refresh, category pick and area pick runs the command by this same name.
        ZLApplication.getInstance().addCommand("design_list", DesignListCommand(DesignList()))
        ZLApplication.getInstance().doCommand("design_list")
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()

        leftSelectLin!!.setOnClickListener { showPopMenu() }

        rightSelectLin!!.setOnClickListener {
            // The first tap opens the area pop-up and the next tap closes it.
            if (listPopup != null && listPopup!!.isShowing)
                listPopup!!.dismiss()
            else
                listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
        }
    }

    private fun showPopMenu() {
        // Created on the first tap and shown at once. Later taps toggle it. It keeps the
        // categoryList instance it was given on the first tap.
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = CascadingMenuPopWindow(activity, categoryList, "设计分类")
            cascadingMenuPopWindow!!.isFocusable = true
            cascadingMenuPopWindow!!.isTouchable = true
            cascadingMenuPopWindow!!.isOutsideTouchable = true
            cascadingMenuPopWindow!!.setMenuViewOnSelectListener(NMCascadingMenuViewOnSelectListener())
            cascadingMenuPopWindow?.showAsDropDown(leftSelectLin, 5, 5)
        } else if (cascadingMenuPopWindow != null && cascadingMenuPopWindow!!.isShowing)
            cascadingMenuPopWindow?.dismiss()
        else
            cascadingMenuPopWindow?.showAsDropDown(leftSelectLin, 5, 5)
    }

    inner class NMCascadingMenuViewOnSelectListener : CascadingMenuViewOnSelectListener {
        /**
         * Changes only the category; the current areaId is kept, so the two filters combine.
         */
        override fun getValue(area: CategoryBean) {
            categoryId = area.id
            leftSelectTv!!.text = area.cateName
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                // The same map object is kept and refilled, so getMap picks up the new values.
                dataMap!!.clear()
            }
            dataMap!!["limit"] = 20000
            dataMap!!["start"] = 0
            dataMap!!["cate_id"] = categoryId
            dataMap!!["area_id"] = areaId
            ZLApplication.getInstance().doCommand("design_list")
        }
    }

    private inner class AreaCall : AreaSelectCall {
        /**
         * Mirrors the category listener: updates areaId, keeps categoryId and runs the query
         * again.
         */
        override fun areaCall(bean: AreaBean) {
            areaId = bean.id
            rightSelectTv!!.text = bean.name
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            dataMap!!["limit"] = 20000
            dataMap!!["start"] = 0
            dataMap!!["cate_id"] = categoryId
            dataMap!!["area_id"] = areaId
            ZLApplication.getInstance().doCommand("design_list")
        }
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {

            // Only queries when connected. Otherwise the spinner is stopped here, because no
            // onFinish or onError would arrive to stop it.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["limit"] = 20000
                dataMap!!["start"] = 0
                dataMap!!["cate_id"] = categoryId
                dataMap!!["area_id"] = areaId
                ZLApplication.getInstance().doCommand("design_list")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val intent = Intent().setClass(this@DesignerFragment.activity, DesignDetailActivity::class.java)
            // The position indexes list directly, which works because the adapter was given this
            // same list. The cast throws if a ResumeBean is not Serializable.
            intent.putExtra("designBean", list!![position] as Serializable)
            startActivity(intent)
        }
    }

    private inner class DesignList : DesignListCore {

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * Only code 1 fills the list. Any other code leaves it empty, so the adapter is cleared
         * and the hint is shown. For example, code 1 with 0 items and code 0 with 5 items both end
         * with an empty list and a visible hint.
         */
        override fun onFinish(code: Int, message: String, designerList: List<ResumeBean>) {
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
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * Only stops the dialog and the spinner; the list and the hint keep the state from the
         * previous result.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            swipeLayout!!.isRefreshing = false
        }
    }
}
