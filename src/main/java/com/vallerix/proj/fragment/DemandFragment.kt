/*
 * Shows a paged list of demand entries that the user can filter by category and area, refresh by
 * pulling down, and extend by loading more at the bottom. Every query goes through one command
 * registered under "supply_search_list". Each trigger (first load, resume, pull refresh, load
 * more, or a filter choice) clears and refills the shared supplySearchMap, then calls doCommand.
 * The SupplySearch callback exposes that map through getMap and receives the results in onFinish.
 * onFinish either replaces or extends list, depending on pageNo, and hands it to the adapter.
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
import com.vallerix.proj.activity.DemandDetailActivity
import com.vallerix.proj.adapter.DemandAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.SupplySearchCommand
import com.vallerix.proj.bll.core.SupplySearchCore
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.cascading.CascadingMenuPopWindow
import com.vallerix.proj.cascading.CascadingMenuViewOnSelectListener
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.popup.ListPopup
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.SwipeRefreshView
import com.vallerix.proj.view.ToastView
import java.io.Serializable

class DemandFragment : BaseFragment() {

    private var fragmentView: View? = null
    private var listView: ListView? = null
    private var list: MutableList<MyDemandBean>? = null
    private var adapter: DemandAdapter? = null
    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null
    /**
     * Set only when the host activity implements OnNotifyListener; otherwise it stays null.
     */
    private var mNotifyListener: OnNotifyListener? = null
    /**
     * Category filter sent as cate_id. It is 0 until the user picks a category, and the leading
     * "all" entry in categoryList also has id 0.
     */
    private var categoryId: Int = 0
    /**
     * City name from preferences at the last check; onResume compares it with the stored value to
     * detect a city change.
     */
    private var cityName = ""
    /**
     * Area filter sent as area_id. It is 0 until an area is picked, and onResume sets it back to 0
     * when the city changes.
     */
    private var areaId: Int = 0
    private var swipeLayout: SwipeRefreshView? = null
    /**
     * Zero-based page index. When a result arrives while it is 0, list is cleared first; any
     * higher value appends to what is already shown.
     */
    private var pageNo: Int = 0
    private var leftSelectLin: LinearLayout? = null
    private var rightSelectLin: LinearLayout? = null
    private var rightSelectTv: TextView? = null
    private var leftSelectTv: TextView? = null
    private var dataMap: MutableMap<String, Any>? = null
    private var cascadingMenuPopWindow: CascadingMenuPopWindow? = null
    private var categoryList: MutableList<CategoryBean>? = null
    private var listPopup: ListPopup? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root, the layout's own layout_ attributes are not applied against the
        // container at inflation time.
        fragmentView = inflater!!.inflate(R.layout.fragment_demand, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initData and initMonitor dereference the views it looks
        // up with !!.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.setText(resources.getString(R.string.tip_demand))
        leftSelectLin = findViewById(R.id.leftSelectLin) as LinearLayout
        rightSelectLin = findViewById(R.id.rightSelectLin) as LinearLayout
        rightSelectTv = findViewById(R.id.rightSelectTv) as TextView
        leftSelectTv = findViewById(R.id.leftSelectTv) as TextView
        // The empty-list tip stays hidden until onFinish finds no rows to show.
        tipLin!!.visibility = View.GONE
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshView
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light)
    }

    private fun initData() {
        showLoadingDialog("正在加载数据,请稍候...")

        // Stored so onResume can tell whether the selected city changed while the fragment was
        // away.
        cityName = SharedPreFerencesTools.getAddressName()
        if (categoryList == null) {
            categoryList = ArrayList<CategoryBean>()
        } else {
            categoryList!!.clear()
        }
        // A synthetic first entry with id 0 lets the category menu select "all" and send cate_id
        // 0. The database rows after it are only the top-level ones (parentId=0).
        var cBean = CategoryBean()
        cBean.cateName = "全部类型"
        cBean.id = 0
        cBean.parentId = 0
        cBean.title = ""
        categoryList!!.add(cBean)
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(),
                " where title='供求分类' and parentId=0"))

        adapter = DemandAdapter(activity!!)
        // list can still be null here; it is created in onFinish once the first result arrives.
        adapter!!.setData(list)
        listView!!.adapter = adapter
        dataMap = HashMap()
        dataMap!!.put("limit", 20)
        pageNo = 0
        dataMap!!.put("start", if (pageNo == 0) 0 else (pageNo * 20 + 1))
        dataMap!!.put("is_true", 8)

        // The area popup reports the user's choice through AreaCall, which stores it and restarts
        // the search.
        listPopup = ListPopup(activity!!, AreaCall())

        if (supplySearchMap == null) {
            supplySearchMap = HashMap<String, Any>()
        } else {
            supplySearchMap!!.clear()
        }
        supplySearchMap!!.put("is_true", 0)
        supplySearchMap!!.put("limit", 20)
        pageNo = 0
        // pageNo was just set to 0, so start is always 0 here. The first load also sends no
        // cate_id or area_id.
        supplySearchMap!!.put("start", if (pageNo == 0) 0 else (pageNo * 20 + 1))

        // 发送请求
        ZLApplication.getInstance().addCommand("supply_search_list", SupplySearchCommand(SupplySearch()))

        // The command is registered once, just above. Every later path only calls doCommand with
        // the same key, so they all depend on initData having run first.
        ZLApplication.getInstance().doCommand("supply_search_list")
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        swipeLayout!!.setOnLoadListener(LoadMore())

        listView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent().setClass(activity, DemandDetailActivity::class.java)
                // position indexes list directly. This matches the rows on screen because onFinish
                // gives the adapter this same list.
                intent.putExtra("demandBean", list!!.get(position) as Serializable)
                startActivity(intent)
            }

        })

        leftSelectLin!!.setOnClickListener {
            activity.getWindow().getAttributes()
            // Toggles the category menu under the left selector.
            showPopMenu()
        }

        rightSelectLin!!.setOnClickListener {
            // Toggles the area popup: a second tap on the selector closes it.
            if (listPopup != null && listPopup!!.isShowing()) {
                listPopup!!.dismiss()
            } else {
                listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
            }
        }
    }

    private fun showPopMenu() {
        // The menu is built only once, from categoryList as it was at that moment. Later taps just
        // show or dismiss the same window.
        if (cascadingMenuPopWindow == null) {
           cascadingMenuPopWindow = CascadingMenuPopWindow(activity, categoryList, "供求分类");
           cascadingMenuPopWindow!!.setFocusable(true);
           cascadingMenuPopWindow!!.setTouchable(true);
           cascadingMenuPopWindow!!.setOutsideTouchable(true);
           cascadingMenuPopWindow!!.setMenuViewOnSelectListener(NMCascadingMenuViewOnSelectListener());
           cascadingMenuPopWindow!!.backgroundAlpha(activity, 1f);
           cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5);
        } else {
            if (cascadingMenuPopWindow != null && cascadingMenuPopWindow!!.isShowing()) {
                cascadingMenuPopWindow!!.dismiss();
            } else {
                cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5);
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A changed city makes the old area list and areaId stale. The popup is rebuilt, and the
        // area filter is reset to 0 before querying.
        if (!cityName.equals(SharedPreFerencesTools.getAddressName())) {
            cityName = SharedPreFerencesTools.getAddressName()
            listPopup = ListPopup(activity!!, AreaCall())
            listPopup!!.setOutsideTouchable(true)
            areaId = 0
        }
        if (supplySearchMap == null) {
            supplySearchMap = HashMap<String, Any>()
        } else {
            supplySearchMap!!.clear()
        }
        supplySearchMap!!.put("cate_id", categoryId)
        supplySearchMap!!.put("area_id", areaId)
        supplySearchMap!!.put("is_true", 0)
        supplySearchMap!!.put("limit", 20)
        // Every resume restarts from the first page with the current filters. The result therefore
        // replaces list rather than appending to it.
        pageNo = 0
        supplySearchMap!!.put("start", if (pageNo == 0) 0 else (pageNo * 20 + 1))

        ZLApplication.getInstance().doCommand("supply_search_list")
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            // Offline, nothing is sent. The spinner is stopped right away, because no onFinish or
            // onError will arrive to stop it.
            if (PublicTools.isConnect(activity)) {
                if (supplySearchMap == null) {
                    supplySearchMap = HashMap<String, Any>()
                } else {
                    supplySearchMap!!.clear()
                }
                supplySearchMap!!.put("cate_id", categoryId)
                supplySearchMap!!.put("area_id", areaId)
                supplySearchMap!!.put("is_true", 0)
                supplySearchMap!!.put("limit", 20)
                // Resetting pageNo makes onFinish clear the old rows before adding the fresh first
                // page.
                pageNo = 0
                supplySearchMap!!.put("start", if (pageNo == 0) 0 else (pageNo * 20 + 1))
                ZLApplication.getInstance().doCommand("supply_search_list")

            } else {
                swipeLayout!!.setRefreshing(false)
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class LoadMore : SwipeRefreshView.OnLoadListener {

        override fun onLoad() {
            // pageNo is raised before the request is sent. onFinish (non-1 code) and onError step
            // it back when that page fails, so a retry asks for the same offset.
            pageNo++
            if (supplySearchMap == null) {
                supplySearchMap = HashMap<String, Any>()
            } else {
                supplySearchMap!!.clear()
            }
            supplySearchMap!!.put("cate_id", categoryId)
            supplySearchMap!!.put("area_id", areaId)
            supplySearchMap!!.put("is_true", 0)
            supplySearchMap!!.put("limit", 20)
            // start is the offset of the page's first row: page 1 gives 20 and page 2 gives 40.
            supplySearchMap!!.put("start", pageNo * 20)

            ZLApplication.getInstance().doCommand("supply_search_list")
        }
    }

    private inner class AreaCall : AreaSelectCall {
        override fun areaCall(bean: AreaBean) {
            // A new area restarts paging from 0 and keeps the current category, so the result
            // replaces the list.
            areaId = bean.id
            rightSelectTv!!.setText(bean.name)
            if (supplySearchMap == null) {
                supplySearchMap = HashMap<String, Any>()
            } else {
                supplySearchMap!!.clear()
            }
            supplySearchMap!!.put("cate_id", categoryId)
            supplySearchMap!!.put("area_id", areaId)
            supplySearchMap!!.put("is_true", 0)
            supplySearchMap!!.put("limit", 20)
            pageNo = 0
            supplySearchMap!!.put("start", if (pageNo == 0) 0 else (pageNo * 20 + 1))
            ZLApplication.getInstance().doCommand("supply_search_list")
        }
    }

    inner class NMCascadingMenuViewOnSelectListener : CascadingMenuViewOnSelectListener {
        override fun getValue(area: CategoryBean) {
            // The parameter is a CategoryBean. Picking a category restarts paging from 0 and keeps
            // the current area filter.
            categoryId = area.id
            leftSelectTv!!.setText(area.cateName)
            if (supplySearchMap == null) {
                supplySearchMap = HashMap<String, Any>()
            } else {
                supplySearchMap!!.clear()
            }
            supplySearchMap!!.put("cate_id", categoryId)
            supplySearchMap!!.put("area_id", areaId)
            supplySearchMap!!.put("is_true", 0)
            supplySearchMap!!.put("limit", 20)
            pageNo = 0
            supplySearchMap!!.put("start", if (pageNo == 0) 0 else (pageNo * 20 + 1))
            ZLApplication.getInstance().doCommand("supply_search_list")
        }
    }

    /**
     * Request parameters shared by every trigger and read by SupplySearch.getMap. Each trigger
     * clears it and refills cate_id, area_id, is_true, limit and start before calling doCommand.
     */
    private var supplySearchMap: MutableMap<String, Any>? = null

    private inner class SupplySearch : SupplySearchCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Returns the field itself, not a copy, so the command sees whatever the last trigger put
         * in the map.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return supplySearchMap
        }

        override fun onFinish(code: Int, message: String,
                              demandList: MutableList<MyDemandBean>?) {
            // Closes the loading dialog opened in initData, and stops both the refresh spinner and
            // the load-more indicator, whatever the result code.
            dismissLoadingDialog()
            swipeLayout!!.setRefreshing(false)
            swipeLayout!!.setLoading(false)

            // A first-page result always starts from an empty list, even when the request failed.
            // In that case the tip becomes visible below.
            if (pageNo == 0) {
                if (list == null) {
                    list = ArrayList<MyDemandBean>()
                } else {
                    list!!.clear()
                }
            }
            when (code) {
                1 -> {
                    // Only code 1 adds rows. For example, a second page of 20 rows is appended
                    // after the 20 rows already shown, giving 40.
                    if (demandList != null && demandList.size != 0) {
                            if (list == null) {
                                list = ArrayList<MyDemandBean>()
                            }
                            list!!.addAll(demandList)
                        }
                        // A page of 19 or more rows keeps load-more active with a new LoadMore.
                        // With 20 rows it stays on; with 12 rows the listener is removed and no
                        // further page is asked for.
                        if (demandList != null && demandList.size >= 19) {
                            swipeLayout!!.setOnLoadListener(LoadMore())
                        } else {
                            swipeLayout!!.setOnLoadListener(null)
                        }

                }

                else -> {
                    // A failed first page disables load-more. A failed later page steps pageNo
                    // back and keeps load-more, so the next scroll retries the same offset.
                    if (pageNo == 0) {
                        swipeLayout!!.setOnLoadListener(null)
                    } else {
                        pageNo--
                        swipeLayout!!.setOnLoadListener(LoadMore())
                    }
                }
            }
            // The adapter gets the same list instance every time, so item clicks and the rows on
            // screen agree.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            // The tip shows when there are no rows at all, including when list was never created.
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * Errors stop the progress indicators and step pageNo back after a failed later page. The
         * list and load-more listener stay as they were.
         */
        override fun onError(e: Exception) {
            if (pageNo > 0) {
                pageNo--
            }
            swipeLayout!!.setRefreshing(false)
            swipeLayout!!.setLoading(false)
            dismissLoadingDialog()
        }

    }
}
