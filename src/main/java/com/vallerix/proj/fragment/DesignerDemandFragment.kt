/*
 * Shows a pull-to-refresh list with two dropdown filters: a cascading category menu on the left
 * and an area list popup on the right. Once the activity exists, views are looked up, then data
 * and the adapter are set up, then listeners are attached. Each filter pick only records an id in
 * categoryId or areaId and updates the matching label. A refresh rebuilds the request parameters
 * in dataMap when a connection is present, and otherwise shows a toast.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.adapter.DesignDemanddapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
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

class DesignerDemandFragment : BaseFragment() {
    private var fragmentView: View? = null
    private var listView: ListView? = null
    private var list: MutableList<String>? = null
    private var textViewTip: TextView? = null
    private var dataMap: MutableMap<String, Any>? = null
    private var adapter: DesignDemanddapter? = null
    private var mNotifyListener: OnNotifyListener? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var leftSelectLin: LinearLayout? = null
    private var rightSelectLin: LinearLayout? = null
    private var listPopup: ListPopup? = null
    private var cascadingMenuPopWindow: CascadingMenuPopWindow? = null
    private var rightSelectTv: TextView? = null
    private var leftSelectTv: TextView? = null
    private var categoryList: MutableList<CategoryBean>? = null
    /**
     * Id of the area last picked in the right-hand popup; it stays 0 until a pick is made.
     */
    private var areaId: Int = 0
    /**
     * Id of the category last picked in the cascading menu; 0 also matches the leading placeholder
     * entry built in initData.
     */
    private var categoryId: Int = 0

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The listener is kept only when the host activity implements OnNotifyListener; otherwise
        // mNotifyListener stays null.
        if (activity is OnNotifyListener) {
            mNotifyListener = activity as? OnNotifyListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The null parent means the layout root's own layout params are not resolved against the
        // container; a null inflater throws here.
        fragmentView = inflater!!.inflate(R.layout.fragment_design, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: initData and initMonitor dereference with !! the views that initView
        // assigns.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        leftSelectLin = findViewById(R.id.leftSelectLin) as LinearLayout
        rightSelectLin = findViewById(R.id.rightSelectLin) as LinearLayout
        rightSelectTv = findViewById(R.id.rightSelectTv) as TextView
        leftSelectTv = findViewById(R.id.leftSelectTv) as TextView
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        // The refresh spinner cycles through these four colors while it is shown.
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
    }

    private fun initData() {
        // Reusing and clearing the list means a repeated initData call does not duplicate entries.
        if (categoryList == null) {
            categoryList = ArrayList()
        } else {
            categoryList!!.clear()
        }
        // A placeholder with id 0 and parentId 0 sits at index 0, ahead of the top-level
        // categories read from SQLite, so the menu offers an unfiltered choice.
        var bean = CategoryBean()
        bean.cateName = "全部类型"
        bean.id = 0
        bean.parentId = 0
        bean.title = ""
        categoryList!!.add(bean)
        // Only rows with this title and parentId=0 are loaded, so this list holds top-level
        // categories only.
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='供求分类' and parentId=0"))

        if (list == null) {
            list = ArrayList()
        } else {
            list!!.clear()
        }
        list!!.add("")
        list!!.add("")
        list!!.add("")
        list!!.add("")
        list!!.add("")
        textViewTip!!.visibility = View.GONE
        adapter = DesignDemanddapter(activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter
        dataMap = HashMap()
        // The page size, page number and status here are the same values onRefresh sets.
        dataMap!!["pageSize"] = 20000
        dataMap!!["pageNo"] = 1
        dataMap!!["status"] = 8
        // The popup is created here rather than on first tap because the right-side click handler
        // calls showAsDropDown on it with !!.
        listPopup = ListPopup(activity, AreaCall())
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        leftSelectLin!!.setOnClickListener { showPopMenu() }
        rightSelectLin!!.setOnClickListener {
            // A tap while the popup is showing closes it, so taps toggle it open and shut.
            if (listPopup != null && listPopup!!.isShowing) {
                listPopup!!.dismiss()
            } else {
                listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
            }
        }
    }

    private fun showPopMenu() {
        // The menu is built and shown on the first tap; later taps toggle that same instance
        // between shown and dismissed.
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = CascadingMenuPopWindow(activity, categoryList, "供求分类")
            cascadingMenuPopWindow!!.isFocusable = true
            cascadingMenuPopWindow!!.isTouchable = true
            cascadingMenuPopWindow!!.isOutsideTouchable = true
            cascadingMenuPopWindow!!.setMenuViewOnSelectListener(NMCascadingMenuViewOnSelectListener())
            cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
        } else {
            if (cascadingMenuPopWindow != null && cascadingMenuPopWindow!!.isShowing) {
                cascadingMenuPopWindow!!.dismiss()
            } else {
                cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
            }
        }
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            if (PublicTools.isConnect(activity)) {
                // The spinner is stopped at once in both branches, before any parameters are
                // rebuilt.
                swipeLayout!!.isRefreshing = false
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    // Clearing and then refilling leaves the map holding exactly the three keys
                    // set below.
                    dataMap!!.clear()
                }
                dataMap!!["pageSize"] = 20000
                dataMap!!["pageNo"] = 1
                dataMap!!["status"] = 8
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class AreaCall : AreaSelectCall {
        override fun areaCall(bean: AreaBean) {
            // Only the stored id and the label change here; no list reload is started.
            areaId = bean.id
            rightSelectTv!!.text = bean.name
        }
    }

    inner class NMCascadingMenuViewOnSelectListener : CascadingMenuViewOnSelectListener {
        override fun getValue(area: CategoryBean) {
            // Picking the placeholder entry sets categoryId back to 0.
            categoryId = area.id
            leftSelectTv!!.text = area.cateName
        }
    }

}
