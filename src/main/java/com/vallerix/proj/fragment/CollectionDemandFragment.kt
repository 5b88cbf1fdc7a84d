/*
 * Shows the signed-in user's favorites of type 2 in a swipe-menu list with pull-to-refresh, and
 * lets the user delete an entry by swiping it. Loading and deleting run through two commands
 * registered with the application object under string keys. Each command gets its parameters from
 * its inner callback class through getMap, which returns the fragment's dataMap or delMap, so the
 * matching map must be filled before doCommand is called. onActivityCreated runs initView,
 * initData and initMonitor in that order, because the data step needs the views and the listeners
 * need the adapter and the registered delete command. A successful delete refills dataMap and
 * reruns the list command, and each finished list request replaces the shown rows and toggles the
 * empty tip.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.activity.DemandDetailActivity
import com.vallerix.proj.activity.ShopGoodsDetailActivity
import com.vallerix.proj.activity.ShopsDetailActivity
import com.vallerix.proj.adapter.CollectionAdapter
import com.vallerix.proj.bean.CollectionBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.FavoriteListCommand
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.core.FavoriteListCore
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * 收藏需求Fragment
 */
class CollectionDemandFragment : BaseFragment() {
    /**
     * Query for the favorites list, handed to the list command by MyCollection.getMap; it is
     * filled with the same four entries before each run.
     */
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Parameters for the delete command, created on the first delete and cleared and refilled on
     * each later one.
     */
    private var delMap: MutableMap<String, Any>? = null
    private var pageView: View? = null
    /**
     * Rows currently shown; stays null until the first list response, and positions from item
     * clicks and swipe menus index into it.
     */
    private var list: MutableList<CollectionBean>? = null
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null
    private lateinit var adapter: CollectionAdapter
    private lateinit var tipLin: LinearLayout
    private lateinit var textViewTip: TextView
    private lateinit var listView: SwipeMenuListView
    private lateinit var menuCreator: SwipeMenuCreator
    private lateinit var swipeLayout: SwipeRefreshLayout

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        pageView = inflater!!.inflate(R.layout.fragment_collection, null)
        return pageView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as SwipeMenuListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip.text = resources.getString(R.string.tip_collection)
        // The tip stays hidden until a list response arrives with no rows.
        tipLin.visibility = View.GONE
        // 加入下拉刷新
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light)
        // Each row's swipe menu is built by createMenu, which adds a single item, so menu index 0
        // is the delete button.
        menuCreator = SwipeMenuCreator { menu -> createMenu(menu) }
    }

    private fun initData() {
        adapter = CollectionAdapter(activity)
        adapter.setData(list)
        listView.adapter = adapter
        listView.menuCreator = menuCreator
        dataMap = HashMap()
        // A limit of 20000 starting at 0 asks for the whole list in one page; type 2 is the
        // category this fragment lists.
        dataMap!!["limit"] = 20000
        dataMap!!["start"] = 0
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        dataMap!!["type"] = 2
        // The list command is registered and run at once, so the first load starts during setup;
        // the delete command is only registered here and is run from the swipe menu.
        ZLApplication.getInstance().addCommand("favorite_list_command",
            FavoriteListCommand(MyCollection()))
        ZLApplication.getInstance().doCommand("favorite_list_command")
        ZLApplication.getInstance().addCommand("model_del_collection_demand",
            ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        swipeLayout.setOnRefreshListener(SwipeLayoutRefresh())
        listView.setOnItemClickListener(ItemClick())
        listView.setOnMenuItemClickListener { position, _, index ->
            when (index) {
                0 -> {
                    if (delMap == null) {
                        delMap = HashMap()
                    } else {
                        delMap!!.clear()
                    }
                    delMap!!["id"] = SharedPreFerencesTools.getUserId()
                    // The row's id, not its read_id, is sent as list_id, together with model_id 5.
                    delMap!!["list_id"] = list!![position].id
                    delMap!!["model_id"] = 5
                    // The result arrives in ModelDel.onFinish, which reloads the list on success.
                    ZLApplication.getInstance().doCommand("model_del_collection_demand")
                }
            }
        }
    }

    // 侧滑菜单中的删除按钮
    private fun createMenu(menu: SwipeMenu) {
        // A red button titled 删除 and 55dp wide; as the only item it sits at index 0.
        val menuItem2 = SwipeMenuItem(
            activity.applicationContext)
        menuItem2.setBackground(ColorDrawable(Color.RED))
        menuItem2.title = "删除"
        menuItem2.titleColor = Color.WHITE // color
        menuItem2.titleSize = 15 // text size
        menuItem2.width = PublicTools.dip2px(55) // width
        menu.addMenuItem(menuItem2)
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Without a connection no request is sent, so the spinner is stopped here, since no
            // callback would stop it.
            if (PublicTools.isConnect(activity)) {
                // Rebuild the same query initData made before rerunning the list command.
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["limit"] = 20000
                dataMap!!["start"] = 0
                dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                dataMap!!["type"] = 2
                ZLApplication.getInstance().doCommand("favorite_list_command")
            } else {
                swipeLayout.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int,
                                 id: Long) {
            // Type 0 opens a store by read_id, type 1 a goods page, and any other type a demand
            // detail; for the last two the title becomes the name and must not be null, or the !!
            // throws.
            val cBean = list!![position]
            val intent = Intent()
            if (cBean.type == 0) {
                intent.setClass(activity, ShopsDetailActivity::class.java)
                intent.putExtra("storeId", cBean.read_id)
            } else if (cBean.type == 1) {
                intent.setClass(activity, ShopGoodsDetailActivity::class.java)
                val goodBean = GoodsBean()
                goodBean.goods_id = cBean.read_id
                goodBean.goods_name = cBean.title!!
                intent.putExtra("goodsBean", goodBean as Serializable)
            } else {
                intent.setClass(activity, DemandDetailActivity::class.java)
                val demandBean = MyDemandBean()
                demandBean.id = cBean.read_id
                demandBean.name = cBean.title!!
                intent.putExtra("demandBean", demandBean as Serializable)
            }
            startActivity(intent)
        }
    }

    //请求 用户收藏列表
    private inner class MyCollection : FavoriteListCore {

        /**
         * Returns the live dataMap, so the command sees whatever initData, a refresh or a delete
         * last wrote.
         */
        override fun getMap(): Map<String, Any>? = dataMap

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun onFinish(code: Int, message: String,
                              coList: List<Map<String, Any>>?) {
            // The spinner stops whatever the result code is.
            swipeLayout.isRefreshing = false
            // The rows are emptied before the code is checked, so a response with a code other
            // than 1 clears the screen and shows the empty tip.
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            // Only code 1 counts as success; each map in coList becomes one CollectionBean.
            if (code == 1) {
                if (coList != null && coList.isNotEmpty()) {
                    // This loop variable shadows the dataMap field; the query map is not touched
                    // here.
                    for (dataMap in coList) {
                        list!!.add(CollectionBean.parse(dataMap))
                    }
                }
            }
            // The adapter gets the rebuilt list and then redraws.
            adapter.setData(list)
            adapter.notifyDataSetChanged()
            if (list == null || list!!.isEmpty()) {
                textViewTip.visibility = View.VISIBLE
                tipLin.visibility = View.VISIBLE
            } else {
                textViewTip.visibility = View.GONE
                tipLin.visibility = View.GONE
            }
        }

        /**
         * On error only the spinner stops; the rows and the tip keep their previous state.
         */
        override fun onError(e: Exception) {
            swipeLayout.isRefreshing = false
        }
    }

    //模块删除
    private inner class ModelDel : ModelListDelCore {
        /**
         * Returns delMap as filled by the swipe menu handler for the row being deleted.
         */
        override fun getMap(): Map<String, Any>? = delMap

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun onFinish(code: Int, message: String) {
            // On success the list is fetched again instead of removing the row locally, so the
            // shown rows come from a fresh list response.
            if (code == 1) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["limit"] = 20000
                dataMap!!["start"] = 0
                dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                dataMap!!["type"] = 2
                ZLApplication.getInstance().doCommand("favorite_list_command")
            } else {
                // On failure the message from the response is shown.
                ToastView.ToastShow(activity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            // Any exception from the delete request is reported as a network error.
            ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
        }
    }
}
