/*
 * Shows a paged, pull-to-refresh list of demand entries, filtered by a category chosen in a
 * cascading menu and an area chosen in a list popup. onActivityCreated binds the views, builds the
 * category list and the adapter, registers a search command under the key
 * "supply_search_list_ask", and then attaches the listeners. Every filter pick, resume, refresh or
 * load-more refills the one shared supplySearchMap and runs that command. SupplySearch hands the
 * map out through getMap and gets results in onFinish or onError. pageNo decides whether a result
 * replaces the rows (0) or is added after them (above 0).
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

/**
 * 求购的fragment
 *
 */
class AskBuyFragment : BaseFragment() {
    private var listView: ListView? = null
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null
    private var dataMap: MutableMap<String, Any>? = null
    private var adapter: DemandAdapter? = null
    private var fragmentView: View? = null
    /**
     * Rows that the adapter shows and that item clicks index into. It stays null until the first
     * onFinish, and a first-page result clears it before refilling.
     */
    private var list: MutableList<MyDemandBean>? = null
    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null
    private var leftSelectLin: LinearLayout? = null
    private var rightSelectLin: LinearLayout? = null
    private var rightSelectTv: TextView? = null
    private var leftSelectTv: TextView? = null
    private var swipeLayout: SwipeRefreshView? = null

    //供求分类
    private var categoryList:MutableList<CategoryBean>? = null
    /**
     * Built lazily on the first tap of the left selector and reused after that, so the category
     * list it was given is fixed at that moment.
     */
    private var cascadingMenuPopWindow: CascadingMenuPopWindow? = null
    /**
     * Rebuilt in onResume when the stored city name changes, so the area list follows the current
     * city.
     */
    private var listPopup: ListPopup? = null
    private var cityName = ""    //用来比较城市是否改变了
    /**
     * The single request map for every search. It is cleared and rebuilt before each doCommand
     * call, and getMap returns this same instance.
     */
    private var supplySearchMap: MutableMap<String, Any>? = null
    /**
     * 0 means no area filter. It is reset to 0 when the city changes.
     */
    private var areaId = 0    //区域id
    /**
     * 0 means no category filter, which matches the id of the leading "all types" entry built in
     * initData.
     */
    private var categoryId = 0    //分类id
    /**
     * 0 marks the first page. LoadMore raises it, and failures in onFinish or onError step it back
     * down.
     */
    private var pageNo = 0 //分页参数
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Keeps the host as a listener only when it implements the interface. Otherwise the field
        // stays null.
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity as BaseFragment.OnNotifyListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_demand, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: initData sets the adapter on the list view that initView looks up,
        // and initMonitor attaches listeners to those views.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as ListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        // The empty-list tip stays hidden until onFinish finds no rows.
        tipLin!!.visibility = View.GONE

        textViewTip!!.text = resources.getString(R.string.tip_demand)

        leftSelectLin = findViewById(R.id.leftSelectLin) as LinearLayout
        rightSelectLin = findViewById(R.id.rightSelectLin) as LinearLayout
        rightSelectTv = findViewById(R.id.rightSelectTv) as TextView
        leftSelectTv = findViewById(R.id.leftSelectTv) as TextView
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshView

        swipeLayout!!.setColorScheme(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    private fun initData() {
        // Saved so that onResume can tell whether the address was changed on another screen.
        cityName = SharedPreFerencesTools.getAddressName()
        if(categoryList == null){
            categoryList = ArrayList<CategoryBean>()
        }else{
            // Clearing the reused list keeps a repeated call from duplicating the category
            // entries.
            categoryList!!.clear()
        }
        // A synthetic first entry with id 0, so choosing it sets categoryId back to "no filter".
        val cBean = CategoryBean()
        cBean.cateName = "全部类型"
        cBean.id = 0
        cBean.parentId = 0
        cBean.title = ""
        categoryList!!.add(cBean)
        // Adds the top-level rows (parentId 0) stored under the supply-and-demand category title
        // in the local database.
        categoryList!!.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(),
            " where title='供求分类' and parentId=0"))
        adapter = DemandAdapter(getActivity())
        // On the first run list is still null, so the adapter starts with no data until the first
        // result arrives.
        adapter!!.setData(list)
        listView!!.adapter = adapter

        dataMap = HashMap()
        (dataMap as HashMap<String, Any>)["pageSize"] = 20
        (dataMap as HashMap<String, Any>)["pageNo"] = 1
        dataMap!!.put("status", 8)

        listPopup = ListPopup(getActivity(), AreaCall())
        listPopup!!.isOutsideTouchable = true

        if(supplySearchMap == null){
            supplySearchMap = HashMap<String,Any>()
        }else{
            supplySearchMap!!.clear()
        }
        supplySearchMap!!["cate_id"] = categoryId
        supplySearchMap!!["area_id"] = areaId
        supplySearchMap!!["is_true"] = 1
        supplySearchMap!!["limit"] = 20
        // pageNo is 0 here, so start becomes 0 and the result will replace the rows.
        pageNo = 0
        supplySearchMap!!["start"] = if (pageNo == 0) 0 else (pageNo * 20 + 1)

        // The command must be registered before any doCommand call with this key. Because
        // onActivityCreated runs before onResume, the search in onResume finds it.
        ZLApplication.getInstance().addCommand(
            "supply_search_list_ask", SupplySearchCommand(
                SupplySearch()
            )
        )
        ZLApplication.getInstance().doCommand("supply_search_list_ask")

    }

    private fun initMonitor() {

        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        // This is only the first listener. onFinish later sets a fresh LoadMore or null, depending
        // on how many rows a page returned.
        swipeLayout!!.setOnLoadListener(LoadMore())
        listView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val intent =
                    Intent().setClass(getActivity(), DemandDetailActivity::class.java)
                // The position is used directly as an index into list, so list must be the same
                // data the adapter shows. The bean goes to the detail screen as the "demandBean"
                // extra.
                intent.putExtra("demandBean", list!![position] as Serializable)
                startActivity(intent)
            }
        })

        leftSelectLin!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                //打开供求分类
                showPopMenu()
            }
        })

        rightSelectLin!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                //打开区域列表
                if (listPopup != null && listPopup!!.isShowing) {
                    listPopup!!.dismiss()
                } else {
                    listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
                }
            }
        })
    }

    private fun showPopMenu() {
        // The first call builds the window and shows it. Later calls toggle it open and shut.
        if(cascadingMenuPopWindow == null){
            cascadingMenuPopWindow = CascadingMenuPopWindow(
                getActivity(),
                categoryList,
                "供求分类"
            )
            cascadingMenuPopWindow!!.setFocusable(true)
            cascadingMenuPopWindow!!.setTouchable(true)
            cascadingMenuPopWindow!!.setOutsideTouchable(true)
            cascadingMenuPopWindow!!.setMenuViewOnSelectListener(
                NMCascadingMenuViewOnSelectListener()
            )
            cascadingMenuPopWindow!!.backgroundAlpha(getActivity(), 1f)
            cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
        }else{
            if(cascadingMenuPopWindow != null){
                if(cascadingMenuPopWindow!!.isShowing){
                    cascadingMenuPopWindow!!.dismiss()
                }else{
                    cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
                }
            }
        }
    }

    /**
     * A category pick replaces categoryId and the label, keeps the current areaId, and asks for
     * the first page again.
     */
    inner class NMCascadingMenuViewOnSelectListener :  CascadingMenuViewOnSelectListener{
        override fun getValue(area: CategoryBean) {
            categoryId = area.id
            //此处应该是根据categoryID来显示筛选
            leftSelectTv!!.text = area.cateName
            if(supplySearchMap == null){
                supplySearchMap = HashMap<String,Any>()
            }else{
                supplySearchMap!!.clear()
            }
            supplySearchMap!!["cate_id"] = categoryId
            supplySearchMap!!["area_id"] = areaId
            supplySearchMap!!["is_true"] = 1
            supplySearchMap!!["limit"] = 20
            pageNo = 0
            supplySearchMap!!["start"] = if (pageNo == 0) 0 else (pageNo * 20 + 1)
            ZLApplication.getInstance().doCommand("supply_search_list_ask")
        }
    }

    /**
     * An area pick replaces areaId and the label, keeps the current categoryId, and asks for the
     * first page again.
     */
    private inner class AreaCall : AreaSelectCall {
        override fun areaCall(bean: AreaBean) {
            areaId = bean.id
            //此处应该是根据areaId来显示筛选
            rightSelectTv!!.text = bean.name
            if(supplySearchMap == null){
                supplySearchMap = HashMap<String,Any>()
            }else{
                supplySearchMap!!.clear()
            }
            supplySearchMap!!["cate_id"] = categoryId
            supplySearchMap!!["area_id"] = areaId
            supplySearchMap!!["is_true"] = 1
            supplySearchMap!!["limit"] = 20
            pageNo = 0
            supplySearchMap!!["start"] = if (pageNo == 0) 0 else (pageNo * 20 + 1)
            ZLApplication.getInstance().doCommand("supply_search_list_ask")

        }

    }

    override fun onResume() {
        super.onResume()
        //在地址中选择后改变地址，根据地址查询供求
        if (cityName != SharedPreFerencesTools.getAddressName() ) {
            cityName = SharedPreFerencesTools.getAddressName()
            listPopup = ListPopup(getActivity(), AreaCall())
            listPopup!!.isOutsideTouchable = true
            areaId = 0
        }
        // This runs on every resume, including the first one, so the first page is fetched again
        // with the current filters each time the fragment comes back.
        if(supplySearchMap == null){
            supplySearchMap = HashMap<String,Any>()
        }else{
            supplySearchMap!!.clear()
        }
        supplySearchMap!!["cate_id"] = categoryId
        supplySearchMap!!["area_id"] = areaId
        supplySearchMap!!["is_true"] = 1
        supplySearchMap!!["limit"] = 20
        pageNo = 0
        supplySearchMap!!["start"] = if (pageNo == 0) 0 else (pageNo * 20 + 1)
        ZLApplication.getInstance().doCommand("supply_search_list_ask")


    }

    /**
     * Used by the swipe view when the user scrolls to the end. It advances pageNo before building
     * the request.
     */
    private inner class LoadMore : SwipeRefreshView.OnLoadListener {
        override fun onLoad() {
            pageNo += 1
            if(supplySearchMap == null){
                supplySearchMap = HashMap<String,Any>()
            }else{
                supplySearchMap!!.clear()
            }
            supplySearchMap!!["cate_id"] = categoryId
            supplySearchMap!!["area_id"] = areaId
            supplySearchMap!!["is_true"] = 1
            supplySearchMap!!["limit"] = 20
            // pageNo was raised just above, so the first load-more asks for start 20, the next for
            // 40, each with limit 20.
            supplySearchMap!!["start"] = pageNo * 20
            ZLApplication.getInstance().doCommand("supply_search_list_ask")
        }
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Without a connection no request is sent: the spinner stops, a toast is shown, and
            // pageNo and the rows stay as they were.
            val network = PublicTools.isConnect(getActivity())
            if (network) {
                if(supplySearchMap == null){
                    supplySearchMap = HashMap<String,Any>()
                }else{
                    supplySearchMap!!.clear()
                }
                supplySearchMap!!["cate_id"] = categoryId
                supplySearchMap!!["area_id"] = areaId
                supplySearchMap!!["is_true"] = 1
                supplySearchMap!!["limit"] = 20
                pageNo = 0
                supplySearchMap!!["start"] = if (pageNo == 0) 0 else (pageNo * 20 + 1)
                ZLApplication.getInstance().doCommand("supply_search_list_ask")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(getActivity(), "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class SupplySearch : SupplySearchCore {
        /**
         * Nothing happens when the request starts.
         */
        override fun onStart(reqMap: Map<String, Any?>) {

        }

        /**
         * Returns the live map rather than a copy, so its contents are whatever the last caller
         * wrote before doCommand.
         */
        override fun getMap():Map<String,Any?>? = supplySearchMap

        override fun onFinish(code: Int, message: String, demandList: List<MyDemandBean>?) {
            // Both the pull spinner and the load-more footer stop, whatever the outcome.
            swipeLayout!!.isRefreshing = false
            swipeLayout!!.setLoading(false)
            // The first page clears the rows even when code is not 1, so a failed first page
            // leaves the list empty and shows the tip.
            if (pageNo == 0) {
                if(list == null){
                    list = ArrayList<MyDemandBean>()
                }else{
                    list!!.clear()
                }
            }
            if (code == 1){
                if (demandList != null){
                    if (demandList.size != 0){
                        if(list == null){
                            list = ArrayList<MyDemandBean>()
                        }
                        list!!.addAll(demandList)
                    }
                }
                // A page of 19 or more rows keeps load-more enabled. For example, 20 rows keep it,
                // while 12 rows remove the listener because the data has run out.
                if (demandList != null && demandList.size >= 19){
                    swipeLayout!!.setOnLoadListener(LoadMore())
                }else{
                    swipeLayout!!.setOnLoadListener(null)
                }
            }else{
                // A failed first page turns load-more off. A failed later page steps pageNo back,
                // so the next load asks for the same page again: pageNo 2 becomes 1, and the next
                // onLoad raises it to 2 and asks for start 40.
                if(pageNo == 0){
                    swipeLayout!!.setOnLoadListener(null)
                }else{
                    pageNo -= 1
                    swipeLayout!!.setOnLoadListener(LoadMore())
                }
            }
            // The adapter is given the list again because the field may have been replaced with a
            // new instance above.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            // The tip is shown when list is null or empty, for example when the first page fails
            // or returns no rows.
            if(list == null || list!!.size == 0){
                tipLin!!.visibility = View.VISIBLE
            }else{
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * The indicators stop here and a failed later page steps pageNo back. The rows and the
         * load listener keep their last state.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
            swipeLayout!!.setLoading(false)
            // The guard keeps pageNo from going below 0 when the first page fails.
            if (pageNo > 0) {
                pageNo -= 1
            }

        }

    }
}
