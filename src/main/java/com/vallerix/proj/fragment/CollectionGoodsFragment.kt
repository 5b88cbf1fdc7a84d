/*
 * Shows the user's favorites in a swipeable list, lets each row be deleted from its swipe menu,
 * and opens a detail screen when a row is tapped. onActivityCreated runs initView, initData and
 * initMonitor in that order. initData registers two commands with ZLApplication under string keys,
 * and each command gets an inner-class callback whose getMap returns the shared dataMap or delMap
 * field. Each map is therefore refilled just before doCommand runs. A successful delete reruns the
 * list command, and MyCollection.onFinish rebuilds the shared list, the adapter data and the
 * empty-state tip.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.content.Context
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
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.io.Serializable

class CollectionGoodsFragment : BaseFragment() {

    /**
     * Set only when the host activity implements OnNotifyListener; otherwise it stays null.
     */
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null
    private var fragmentView: View? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var menuCreator: SwipeMenuCreator? = null
    private var adapter: CollectionAdapter? = null
    private var listView: SwipeMenuListView? = null
    /**
     * Starts null and is handed to the adapter that way; MyCollection.onFinish creates or clears
     * it and refills it, and both row clicks and swipe-menu clicks index into it by position.
     */
    private var list: MutableList<CollectionBean>? = null
    /**
     * Parameters for the list command; initData, the refresh listener and the post-delete reload
     * all rebuild the same four entries.
     */
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Parameters for the delete command, refilled on every delete tap.
     */
    private var delMap: MutableMap<String, Any>? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_collection, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: initData needs listView and menuCreator from initView, and initMonitor
        // needs swipeLayout and listView.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as SwipeMenuListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_collection)
        // Hidden until the first load finishes; onFinish shows it when no rows came back.
        tipLin!!.visibility = View.GONE
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light
        )
        // Attached to the list in initData, so each row's swipe menu gets exactly the one delete
        // item that createMenu adds, at index 0.
        menuCreator = SwipeMenuCreator { menu -> createMenu(menu) }
    }

    private fun initData() {
        // Dismissed in both MyCollection.onFinish and onError, so it closes whether the first load
        // succeeds or fails.
        showLoadingDialog("正在加载数据,请稍候...")
        adapter = CollectionAdapter(activity)
        // list is still null here; real rows reach the adapter only in onFinish.
        adapter!!.setData(list)
        listView!!.adapter = adapter
        listView!!.setMenuCreator(menuCreator)

        dataMap = HashMap()
        // Must match the entries rebuilt in SwipeLayoutRefresh and ModelDel, so every reload sends
        // the same request.
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("type", 1)
        // This key is reused by pull-to-refresh and by the reload after a successful delete.
        ZLApplication.getInstance().addCommand("favorite_list_goods", FavoriteListCommand(MyCollection()))
        ZLApplication.getInstance().doCommand("favorite_list_goods")


        // Only registered here; it runs from the swipe menu after delMap is filled.
        ZLApplication.getInstance().addCommand("model_del_collection_good", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(ItemClick())

        listView!!.setOnMenuItemClickListener { position, menu, index ->
            when (index) {
                // Index 0 is the only item createMenu adds, the delete button.
                0 -> {
                    // Clearing reuses the same map object, so ModelDel.getMap returns the freshly
                    // filled entries.
                    if (delMap == null) {
                        delMap = HashMap()
                    } else {
                        delMap!!.clear()
                    }
                    Logger.i("Litest", "删除的数据为   " + list!![position].title + "  " + list!![position].id)

                    delMap!!.put("id", SharedPreFerencesTools.getUserId())
                    // position matches list because onFinish hands this same list to the adapter.
                    delMap!!.put("list_id", list!![position].id)
                    delMap!!.put("model_id", 5)
                    ZLApplication.getInstance().doCommand("model_del_collection_good")
                }
            }
        }
    }

    private fun createMenu(menu: SwipeMenu) {
        val deleteItem = SwipeMenuItem(activity.applicationContext)
        deleteItem.setBackground(ColorDrawable(Color.RED))
        deleteItem.setTitle("删除")
        deleteItem.setTitleColor(Color.WHITE)
        deleteItem.setTitleSize(15)
        // Width is 55 dp converted to pixels, so the button keeps its size across screen
        // densities.
        deleteItem.setWidth(PublicTools.dip2px(55))
        menu.addMenuItem(deleteItem)
    }

    private inner class ItemClick : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val cBean = list!![position]
            val intent = Intent()
            // Any type other than 0 or 1 falls through to the demand screen; for example, type 2
            // opens DemandDetailActivity with read_id as the demand id.
            if (cBean.type == 0) {
                intent.setClass(activity, ShopsDetailActivity::class.java)
                intent.putExtra("storeId", cBean.read_id)
            } else if (cBean.type == 1) {
                intent.setClass(activity, ShopGoodsDetailActivity::class.java)
                val goodBean = GoodsBean()
                goodBean.goods_id = cBean.read_id
                // title!! throws if the favorite came back without a title.
                goodBean.goods_name = cBean.title!!
                goodBean.goodSameMapList = null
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

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            // With no connection, no request is sent and the spinner is stopped right away.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("type", 1)
                ZLApplication.getInstance().doCommand("favorite_list_goods")
            } else {
                // Needed because neither onFinish nor onError will run to stop the spinner.
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class MyCollection : FavoriteListCore {

        override fun onStart(map: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, list: List<Map<String, Any>>?) {
            dismissLoadingDialog()
            // Stops the pull-to-refresh spinner whatever code the server returned.
            swipeLayout!!.isRefreshing = false
            // The parameter named list shadows the field, so the qualified this@ form is needed to
            // reach the fragment's list.
            if (this@CollectionGoodsFragment.list == null) {
                this@CollectionGoodsFragment.list = ArrayList<CollectionBean>()
            } else {
                this@CollectionGoodsFragment.list!!.clear()
            }

            // Only code 1 fills rows; any other code leaves the list empty, so the empty-state tip
            // appears below.
            if (code == 1) {
                val tempList = list
                if (tempList != null && tempList.size != 0) {

                    for (tempMap in tempList) {
                        this@CollectionGoodsFragment.list!!.add(CollectionBean.parse(tempMap))
                    }
                }
            }
            adapter!!.setData(this@CollectionGoodsFragment.list)
            adapter!!.notifyDataSetChanged()

            if (this@CollectionGoodsFragment.list != null) {
                // An empty result, such as after deleting the last favorite, shows both the tip
                // text and its container.
                if (this@CollectionGoodsFragment.list!!.size != 0) {
                    textViewTip!!.visibility = View.GONE
                    tipLin!!.visibility = View.GONE
                } else {
                    textViewTip!!.visibility = View.VISIBLE
                    tipLin!!.visibility = View.VISIBLE
                }
            } else {
                textViewTip!!.visibility = View.VISIBLE
                tipLin!!.visibility = View.VISIBLE
            }
        }

        /**
         * On error the previous rows and tip state stay as they were; only the dialog and spinner
         * are cleared.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            swipeLayout!!.isRefreshing = false
        }
    }

    private inner class ModelDel : ModelListDelCore {

        override fun onStart(map: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any>? {
            return delMap
        }

        override fun onFinish(code: Int, message: String) {
            // On success the whole list is reloaded instead of one row being removed, so the
            // deleted row disappears only when the list command finishes.
            if (code == 1) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }

                dataMap!!.put("limit", 20000)

                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("type", 1)
                ZLApplication.getInstance().doCommand("favorite_list_goods")
            } else {
                // Any other code shows the server's message, and the list is left unchanged.
                ToastView.ToastShow(activity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            // The row stays in place because no reload is triggered on error.
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", 0)

        }
    }
}
