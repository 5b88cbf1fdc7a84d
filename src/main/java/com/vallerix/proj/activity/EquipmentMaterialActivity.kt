/*
 * Shows a paged list of goods filtered by category and area, fetching each page through a command
 * registered with the application under the name "goods_all". onCreate binds the views, builds the
 * category list and adapter, then registers and runs the command for the first page. Refresh,
 * load-more, a category pick and an area pick each rebuild the shared goodsMap and pageNo before
 * calling doCommand. The command reads that map through GoodsAll.getMap, so it must be filled
 * before each call. GoodsAll.onFinish and onError then update the list, paging state, indicators
 * and empty tip.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.EquipmentMaterialAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bll.command.detail.GoodsAllCommand
import com.vallerix.proj.bll.core.GoodsAllCore
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.cascading.CascadingMenuPopWindow
import com.vallerix.proj.cascading.CascadingMenuViewOnSelectListener
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.popup.ListPopup
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.SwipeRefreshView
import com.vallerix.proj.view.ToastView

import java.util.HashMap

/** 设备商城产品     */
class EquipmentMaterialActivity : BaseActivity()
{
    private var backBtn: Button?=null
    private var title: TextView?=null
    private var listView: ListView?=null
    private var swipeLayout: SwipeRefreshView?=null
    private var adapter: EquipmentMaterialAdapter?=null
    private var dataMap: MutableMap<String,Any>?=null
    private var listPopup: ListPopup?=null
    /**
     * Stays null until the first onFinish at page 0 creates it, so the adapter starts with null
     * data.
     */
    private var goodsList: MutableList<GoodsBean>?=null
    private var categoryList: MutableList<CategoryBean>?=null //商品分类列表
    private var cascadingMenuPopWindow: CascadingMenuPopWindow?=null
    private var goodsMap: MutableMap<String,Any>?=null //商品
    /**
     * Zero-based page index. The request offset is 0 for page 0, otherwise pageNo * 20 + 1, so
     * page 1 asks from 21 and page 2 from 41.
     */
    private var pageNo= 0 //页码
    private var textViewTip: TextView?=null
    private var tipLin: LinearLayout?=null
    private var areaId= 0 //地区
    /**
     * Zero matches the synthetic "全部类型" entry that initData puts first in categoryList.
     */
    private var categoryId= 0 //分类
    private var leftSelectLin: LinearLayout?=null
    private var leftSelectTv: TextView?=null
    private var rightSelectTv: TextView?=null
    private var rightSelectLin: LinearLayout?=null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipment_material)
        // initData dereferences listView with !!, so the views must be bound first; initMonitor
        // comes last because the area selector click uses listPopup, which initData creates.
        initView()
        initData()
        initMonitor()
    }

    private fun initView()
    {
        title = findViewById(R.id.title)
        title?.text = "设备材料"
        backBtn = findViewById(R.id.backBtn)
        backBtn?.visibility = View.VISIBLE
        listView = findViewById(R.id.listView)
        textViewTip = findViewById(R.id.textViewTip)
        leftSelectLin = findViewById(R.id.leftSelectLin)
        rightSelectLin = findViewById(R.id.rightSelectLin)
        rightSelectTv = findViewById(R.id.rightSelectTv)
        leftSelectTv = findViewById(R.id.leftSelectTv)
        tipLin = findViewById(R.id.tipLin)
        textViewTip?.text = resources.getString(R.string.tip_equiment)
        tipLin?.visibility = View.GONE
        swipeLayout = findViewById(R.id.swipe_container)
        swipeLayout?.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
    }

    private fun initData()
    {
        showLoadingDialog("正在加载数据,请稍候...")
        // The list is rebuilt from scratch: a synthetic entry with id 0 comes first, then the
        // database rows.
        if(categoryList==null) categoryList = ArrayList() else categoryList!!.clear()
        val cBean = CategoryBean()
        cBean.cateName = "全部类型";
        cBean.id = 0;
        cBean.parentId = 0;
        cBean.title = "";
        categoryList!!.add(cBean)
        // Only top-level categories (parentId=0) are loaded here.
        categoryList?.addAll(SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance()," where title='商品分类' and parentId=0"))
        adapter = EquipmentMaterialAdapter(this)
        adapter!!.setData(goodsList)
        listView!!.adapter = adapter
        dataMap = HashMap()
        dataMap?.put("pageSize",20)
        dataMap?.put("pageNo",1)
        dataMap?.put("status",8)
        // Area picks from this popup come back through AreaCall, which reloads from page 0.
        listPopup = ListPopup(this,AreaCall())
        if(goodsMap==null) goodsMap = HashMap() else goodsMap!!.clear()
        pageNo = 0
        goodsMap!!.put("cate_id", categoryId)
        goodsMap!!.put("area_id", areaId)
        goodsMap!!.put("limit", 20)
        // pageNo was just set to 0, so the first request starts at offset 0.
        goodsMap!!.put("start", if (pageNo == 0) 0 else pageNo * 20 + 1)
        // Only this line registers "goods_all"; every later handler just calls doCommand with that
        // name and relies on this registration.
        ZLApplication.getInstance().addCommand("goods_all", GoodsAllCommand(GoodsAll()));
        ZLApplication.getInstance().doCommand("goods_all");
    }

    private fun initMonitor()
    {
        backBtn?.setOnClickListener(Click())
        swipeLayout?.setOnRefreshListener(SwipeLayoutRefresh())
        swipeLayout?.setOnLoadListener(LoadMore())
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent().setClass(this@EquipmentMaterialActivity,ShopGoodsDetailActivity::class.java)
                // position indexes goodsList directly, which works because onFinish hands this
                // same list to the adapter.
                intent.putExtra("goodsBean", goodsList!![position])
                startActivity(intent)
            }
        }
        leftSelectLin?.setOnClickListener {
            showPopMenu()
        }
        rightSelectLin?.setOnClickListener {
            // Each tap toggles the area popup: it closes if open, otherwise it drops down under
            // the right selector.
            if (null != listPopup && listPopup!!.isShowing) {
                listPopup!!.dismiss()
            } else {
                listPopup!!.showAsDropDown(rightSelectLin, 5, 5)
            }
        }
    }

    private fun showPopMenu()
    {
        // The category popup is built on the first tap and shown at once; later taps toggle it
        // open or closed.
        if(cascadingMenuPopWindow==null)
        {
            // Uses categoryList as built in initData, so its first entry is the "all types" item.
            cascadingMenuPopWindow = CascadingMenuPopWindow(this, categoryList,"商品分类")
            cascadingMenuPopWindow!!.isFocusable = true
            cascadingMenuPopWindow!!.isTouchable = true
            cascadingMenuPopWindow!!.isOutsideTouchable = true
            cascadingMenuPopWindow!!.setMenuViewOnSelectListener(NMCascadingMenuViewOnSelectListener())
            cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
        }else
        {
            if (null!=cascadingMenuPopWindow && cascadingMenuPopWindow!!.isShowing) {
                cascadingMenuPopWindow!!.dismiss()
            } else {
                cascadingMenuPopWindow!!.showAsDropDown(leftSelectLin, 5, 5)
            }
        }
    }

    private inner class Click: View.OnClickListener
    {
        override fun onClick(v: View?)
        {
            // The keyboard is closed before the click is handled.
            PublicTools.closeBoard(this@EquipmentMaterialActivity,v)
            when(v?.id)
            {
                R.id.backBtn ->  finish()
            }
        }
    }

    /** 全部商品  */
    private inner class GoodsAll: GoodsAllCore
    {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        // The command reads its request parameters through this map, so its contents are whatever
        // the last handler put in goodsMap.
        override fun getMap(): MutableMap<String, Any>? {
            return goodsMap
        }

        override fun onFinish(code: Int, message: String, gList: MutableList<GoodsBean>?) {
            dismissLoadingDialog()
            swipeLayout?.isRefreshing = false
            swipeLayout?.isLoading = false
            // A page-0 result replaces the list, creating it on first use; results for later pages
            // are appended.
            if(pageNo==0) if(goodsList==null) goodsList = ArrayList() else goodsList!!.clear()
            if(code==1)
            {
                goodsList!!.addAll(gList!!)
                // Load-more stays enabled only when a page held at least 19 items: a full page of
                // 20 keeps it, and 10 items remove it.
                if(gList!=null && gList.size>=19) swipeLayout?.setOnLoadListener(LoadMore())
                else swipeLayout?.setOnLoadListener(null)
            }
            else
            {
                // If the first page fails, load-more is switched off. If a later page fails,
                // pageNo steps back so the next load asks for the same page again.
                if(pageNo==0) swipeLayout?.setOnLoadListener(null)
                else { pageNo--; swipeLayout?.setOnLoadListener(LoadMore()) }
            }
            // The empty tip shows whenever the list is null or empty after the update.
            if(goodsList!=null && goodsList!!.size!=0) tipLin?.visibility = View.GONE
            else tipLin?.visibility = View.VISIBLE
            adapter!!.setData(goodsList)
            adapter!!.notifyDataSetChanged()
        }

        // On error the list is left as it was, and pageNo steps back so the same page is
        // requested again. The indicators and dialog are cleared.
        override fun onError(e: Exception)
        {
            if(pageNo>0) pageNo--
            swipeLayout?.isRefreshing = false
            swipeLayout?.isLoading = false
            dismissLoadingDialog()
        }
    }

    private inner class LoadMore: SwipeRefreshView.OnLoadListener
    {
        override fun onLoad() {
            // pageNo is increased before the offset is built, so moving from page 0 to 1 requests
            // start 21.
            pageNo++
            if(goodsMap==null) goodsMap = HashMap() else goodsMap!!.clear()
            goodsMap!!.put("cate_id", categoryId)
            goodsMap!!.put("area_id", areaId)
            goodsMap!!.put("limit", 20)
            goodsMap!!.put("start", if (pageNo == 0) 0 else pageNo * 20 + 1)
            ZLApplication.getInstance().doCommand("goods_all")
        }
    }

    private inner class SwipeLayoutRefresh: SwipeRefreshLayout.OnRefreshListener
    {
        override fun onRefresh() {
            // With no connection, no request is sent; the spinner is stopped and a toast is shown
            // instead.
            if (PublicTools.isConnect(this@EquipmentMaterialActivity))
            {
                if(goodsMap==null) goodsMap = HashMap() else goodsMap!!.clear()
                goodsMap!!.put("cate_id", categoryId)
                goodsMap!!.put("area_id", areaId)
                goodsMap!!.put("limit", 20)
                // pageNo is reset before the offset is computed, so start is 0 and onFinish
                // replaces the list.
                pageNo = 0
                goodsMap!!.put("start", if (pageNo == 0) 0 else pageNo * 20 + 1)
                ZLApplication.getInstance().doCommand("goods_all")
            }
            else
            {
                swipeLayout?.isRefreshing = false
                ToastView.ToastShow(this@EquipmentMaterialActivity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    inner class NMCascadingMenuViewOnSelectListener: CascadingMenuViewOnSelectListener
    {
        override fun getValue(area: CategoryBean)
        {
            // The chosen id is kept in categoryId, so later refresh, load-more and area requests
            // reuse this filter.
            categoryId = area.id
            leftSelectTv?.text = area.cateName
            // A category pick always reloads from page 0 while keeping the current areaId.
            if(goodsMap==null) goodsMap = HashMap() else goodsMap!!.clear()
            pageNo = 0
            goodsMap!!.put("cate_id", categoryId)
            goodsMap!!.put("area_id", areaId)
            goodsMap!!.put("limit", 20)
            goodsMap!!.put("start", if (pageNo == 0) 0 else pageNo * 20 + 1)
            ZLApplication.getInstance().doCommand("goods_all")
        }
    }

    private inner class AreaCall: AreaSelectCall
    {
        override fun areaCall(bean: AreaBean) {
            // The chosen area is kept in areaId for later requests; the current categoryId is
            // carried into this reload from page 0.
            areaId = bean.id
            rightSelectTv?.text = bean.name
            if(goodsMap==null) goodsMap = HashMap() else goodsMap!!.clear()
            goodsMap!!.put("cate_id", categoryId)
            goodsMap!!.put("area_id", areaId)
            goodsMap!!.put("limit", 20)
            pageNo = 0
            goodsMap!!.put("start", if (pageNo == 0) 0 else pageNo * 20 + 1)
            ZLApplication.getInstance().doCommand("goods_all")
        }
    }
}
