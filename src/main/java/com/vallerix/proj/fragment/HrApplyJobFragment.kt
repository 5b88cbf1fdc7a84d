/*
 * Shows a list of recruit entries that can be filtered by a category and an area, loaded through
 * commands registered on the application object. onActivityCreated binds the views, builds the
 * category list, the popups, the adapter and the request map, starts the list and type commands,
 * and then wires up the listeners. Every filter change or pull-to-refresh rewrites the shared
 * dataMap and reruns the hr_job_list command. Its HrJobList callback hands that map out through
 * getMap and refills list and the adapter in onFinish. categoryId and areaId hold the current
 * choices, so changing one filter keeps the other.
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
import com.vallerix.proj.activity.HrApplyJobActivity
import com.vallerix.proj.adapter.HrApplyJobAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.RecruitBean
import com.vallerix.proj.bll.command.detail.HrJobListCommand
import com.vallerix.proj.bll.command.detail.HrJobTypeCommand
import com.vallerix.proj.bll.core.HrJobListCore
import com.vallerix.proj.bll.core.HrJobTypeCore
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.cascading.CascadingMenuPopWindow
import com.vallerix.proj.cascading.CascadingMenuViewOnSelectListener
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.popup.ListPopup
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView
import java.io.Serializable

class HrApplyJobFragment : BaseFragment() {
    private var listView: ListView? = null
    private var textViewTip: TextView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var mNotifyListener: OnNotifyListener? = null
    private var fragmentView: View? = null
    private var adapter: HrApplyJobAdapter? = null
    /**
     * Backing list shared with the adapter; onFinish refills it in place and ItemClick indexes
     * into it by position.
     */
    private var list: MutableList<RecruitBean>? = null
    /**
     * Request parameters returned by HrJobList.getMap; every path that runs hr_job_list first
     * clears it and refills cate_id, area_id, limit and start.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var cascadingMenuPopWindow: CascadingMenuPopWindow? = null
    /**
     * Current category and area filter ids; 0 is the value sent in the first request and the id of
     * the placeholder category.
     */
    private var categoryId = 0
    private var areaId = 0
    private var tipLin: LinearLayout? = null
    private var categoryList: MutableList<CategoryBean>? = null
    private var leftSelectLin: LinearLayout? = null
    private var rightSelectLin: LinearLayout? = null
    private var rightSelectTv: TextView? = null
    private var leftSelectTv: TextView? = null
    private var listPopup: ListPopup? = null
    /**
     * Parameters for the type command; it is only ever an empty map.
     */
    private var typeMap: Map<String, Any>? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // mNotifyListener stays null when the host activity doesn't implement OnNotifyListener.
        if (activity is OnNotifyListener) mNotifyListener = activity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_hr, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: initData uses the views found by initView, and initMonitor's area click
        // needs the listPopup created in initData.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        tipLin!!.visibility = View.GONE
        leftSelectLin = findViewById(R.id.leftSelectLin) as LinearLayout
        rightSelectLin = findViewById(R.id.rightSelectLin) as LinearLayout
        rightSelectTv = findViewById(R.id.rightSelectTv) as TextView
        leftSelectTv = findViewById(R.id.leftSelectTv) as TextView
        textViewTip!!.text = resources.getString(R.string.tip_hr_job)
    }

    private fun initData() {
        // The list is rebuilt from scratch so a repeated call doesn't duplicate entries; a
        // placeholder with id 0 goes first, ahead of the categories read from SQLite.
        if (categoryList == null) categoryList = ArrayList() else categoryList!!.clear()
        var cBean = CategoryBean()
        cBean.cateName = "全部类型"
        cBean.id = 0
        cBean.parentId = 0
        cBean.title = ""
        categoryList!!.add(cBean)
        // The where clause keeps only rows with the given title and parentId=0, so only root
        // categories are offered.
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='简历分类' and parentId=0"))
        var call: AreaSelectCall = AreaCall()
        listPopup = ListPopup(activity, call)
        list = ArrayList()
        textViewTip!!.visibility = View.VISIBLE
        adapter = HrApplyJobAdapter(activity)
        // The adapter gets the same list instance that onFinish later refills.
        adapter!!.setData(list)
        listView!!.adapter = adapter
        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        dataMap!!["cate_id"] = 0
        dataMap!!["area_id"] = 0
        // A limit of 20000 with start 0 asks for everything in one request; nothing in this class
        // pages further.
        dataMap!!["limit"] = 20000
        dataMap!!["start"] = 0
        // The command is registered under the key hr_job_list here; filter changes and refreshes
        // rerun it through doCommand with the same key.
        ZLApplication.getInstance().addCommand("hr_job_list", HrJobListCommand(HrJobList()))
        ZLApplication.getInstance().doCommand("hr_job_list")
        typeMap = HashMap()
        // The type command gets an empty map; only its failure message is surfaced, as a toast.
        ZLApplication.getInstance().addCommand("ht_job_type", HrJobTypeCommand(HrJobType()))
        ZLApplication.getInstance().doCommand("ht_job_type")
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = ItemClick()
        // Tapping the left bar toggles the cascading category menu.
        leftSelectLin!!.setOnClickListener { _: View? ->
            activity.window.attributes
            showPopMenu()
        }
        rightSelectLin!!.setOnClickListener { _: View? ->
            if (listPopup != null && listPopup!!.isShowing) {
                listPopup!!.dismiss()
                return@setOnClickListener
            }
            listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
        }
    }

    private fun showPopMenu() {
        // The menu is built on first open and reused afterwards, holding the categoryList instance
        // filled in initData.
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = CascadingMenuPopWindow(activity,
                    categoryList, "简历分类")
            cascadingMenuPopWindow!!.isFocusable = true
            cascadingMenuPopWindow!!.isTouchable = true
            cascadingMenuPopWindow!!.isOutsideTouchable = true
            cascadingMenuPopWindow!!.setMenuViewOnSelectListener(NMCascadingMenuViewOnSelectListener())
            cascadingMenuPopWindow!!.backgroundAlpha(activity, 1f)
        }
        // As with the area popup, a tap while the menu is showing only dismisses it.
        if (cascadingMenuPopWindow != null && cascadingMenuPopWindow!!.isShowing) {
            cascadingMenuPopWindow!!.dismiss()
            return
        }
        cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
    }

    /**
     * 菜单回调接口方法
     *
     */
    inner class NMCascadingMenuViewOnSelectListener : CascadingMenuViewOnSelectListener {
        /**
         * Stores the chosen category, shows its name and reruns the query with the areaId kept
         * from the last area choice; for example, picking id 5 with area 3 selected sends
         * cate_id=5 and area_id=3.
         */
        override fun getValue(area: CategoryBean) {
            categoryId = area.id
            leftSelectTv!!.text = area.cateName
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            dataMap!!["cate_id"] = categoryId
            dataMap!!["area_id"] = areaId
            dataMap!!["limit"] = 20000
            dataMap!!["start"] = 0
            ZLApplication.getInstance().doCommand("hr_job_list")
        }
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Online, a refresh queries with both filters at 0 and leaves categoryId, areaId and
            // the two labels unchanged.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["cate_id"] = 0
                dataMap!!["area_id"] = 0
                dataMap!!["limit"] = 20000
                dataMap!!["start"] = 0
                ZLApplication.getInstance().doCommand("hr_job_list")
            } else {
                // No command runs when offline, so no onFinish or onError will arrive to stop the
                // spinner; it has to be stopped here.
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            var intent = Intent().setClass(activity, HrApplyJobActivity::class.java)
            // The bean is passed whole as a Serializable extra, and the cast throws if RecruitBean
            // isn't Serializable; position matches list because the adapter shares that instance.
            intent.putExtra("recruitBean", list!![position] as Serializable)
            startActivity(intent)
        }
    }

    private inner class HrJobList : HrJobListCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        /**
         * Returns the live dataMap rather than a copy, which is why every caller fills dataMap
         * before calling doCommand.
         */
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, recruitList: List<RecruitBean>) {
            // Both the finish and error callbacks stop the refresh spinner.
            swipeLayout!!.isRefreshing = false
            if (list == null) list = ArrayList() else list!!.clear()
            // Results are applied only when code is 1; any other code leaves list empty and shows
            // tipLin, so a response with code 0 and ten items still shows the empty tip.
            if (code == 1) {
                list!!.addAll(recruitList)
            }
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
        }

        override fun onError(e: Exception) {
            // On error, list and the adapter keep the previous items.
            swipeLayout!!.isRefreshing = false
        }
    }

    private inner class AreaCall : AreaSelectCall {
        override fun areaCall(bean: AreaBean) {
            // Mirrors the category listener: it keeps categoryId and swaps in the chosen area id
            // before rerunning the query.
            areaId = bean.id
            rightSelectTv!!.text = bean.name
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            dataMap!!["cate_id"] = categoryId
            dataMap!!["area_id"] = areaId
            dataMap!!["limit"] = 20000
            dataMap!!["start"] = 0
            ZLApplication.getInstance().doCommand("hr_job_list")
        }
    }

    private inner class HrJobType : HrJobTypeCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        override fun getMap(): Map<String, Any>? {
            return typeMap
        }

        override fun onFinish(code: Int, message: String) {
            // Only non-success codes produce feedback; a successful result isn't stored by this
            // fragment.
            if (code != 1) ToastView.ToastShow(activity, message, 0)
        }

        override fun onError(e: Exception) {}
    }
}
