/*
 * Shows the signed-in user's saved favorites in a swipeable list, with pull-to-refresh, a
 * swipe-out delete button, and taps that open a shop, goods or demand detail screen.
 * onActivityCreated runs initView, initData and initMonitor in that order. initData registers two
 * commands with ZLApplication under string keys and starts the first load. Each command's callback
 * supplies its request parameters through getMap, which returns the fragment's dataMap or delMap,
 * so those fields must be filled before each doCommand call. The list field is the adapter's data
 * and also the lookup for taps and deletes by row position, and a successful delete reloads the
 * whole list.
 */
package com.vallerix.proj.fragment

import android.app.Activity
import android.content.Intent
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
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.util.ArrayList
import java.util.HashMap

class CollectionAllFragment : BaseFragment() {

    private var pageView: View? = null

    private var listView: SwipeMenuListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    /**
     * Stays null until the first load result arrives, so the adapter is first given null. Taps and
     * deletes index into it by row position, so they depend on a load having finished.
     */
    private var list: MutableList<CollectionBean>? = null
    private var adapter: CollectionAdapter? = null
    /**
     * Request parameters for the favorites load. The same four entries are written in initData, on
     * refresh and after a delete; start 0 with limit 20000 asks for everything in one page.
     */
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Parameters for the delete command, created on the first delete and then reused.
     */
    private var delMap: MutableMap<String, Any>? = null

    /**
     * Set only when the host activity implements OnNotifyListener; otherwise it stays null.
     */
    private var mNotifyListener: BaseFragment.OnNotifyListener? = null

    private var menuCreator: SwipeMenuCreator? = null

    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        if (activity is BaseFragment.OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        pageView = inflater!!.inflate(R.layout.fragment_collection, null)
        return pageView
    }

    /**
     * Order matters: initView finds the views and builds menuCreator, initData attaches both to
     * the list, and initMonitor then adds listeners to those same views.
     */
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
        textViewTip!!.setText(resources.getString(R.string.tip_collection))
        // The empty-list tip stays hidden until a load result shows whether there is anything to
        // list.
        tipLin!!.visibility = View.GONE

        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)

        // This only builds the creator; initData is where it is attached to the list.
        menuCreator = object : SwipeMenuCreator {
            override fun create(arg0: SwipeMenu?) {
                createMenu(arg0!!)
            }

        }
    }

    private fun initData() {
        adapter = CollectionAdapter(activity)
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        listView!!.setMenuCreator(menuCreator)

        dataMap = HashMap()
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("type", 0)

        // The key "favorite_list" must match every later doCommand call. Registering it here and
        // running it at once performs the first load with the dataMap filled above.
        ZLApplication.getInstance().addCommand("favorite_list", FavoriteListCommand(MyCollection()))
        ZLApplication.getInstance().doCommand("favorite_list")

        // This is only registered here; it runs when the swipe-menu delete button is pressed.
        ZLApplication.getInstance().addCommand("model_del_collection_shop", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(ItemClick())
        listView!!.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            override fun onMenuItemClick(arg0: Int, arg1: SwipeMenu?, arg2: Int) {
                // arg2 is the index of the pressed menu button, and createMenu adds only one
                // button, so 0 means delete. arg0 is the list row.
                when (arg2) {
                    0 -> {
                        // Cleared on reuse so that no entries from an earlier delete are sent
                        // again.
                        if (delMap == null) {
                            delMap = HashMap<String, Any>()
                        } else {
                            delMap!!.clear()
                        }
                        Logger.i("Litest", "删除的数据为   " + list!!.get(arg0).title + "  " + list!!.get(arg0).id)
                        delMap!!.put("id", SharedPreFerencesTools.getUserId())
                        delMap!!.put("list_id", list!!.get(arg0).id)
                        delMap!!.put("model_id", 5)
                        // The local list is not changed here; the row disappears only when
                        // ModelDel.onFinish succeeds and reloads the list.
                        ZLApplication.getInstance().doCommand("model_del_collection_shop")
                    }
                }
            }
        })
    }

    //创建侧滑菜单项
    private fun createMenu(arg0: SwipeMenu) {
        // create "delete" item
        val deleteItem = SwipeMenuItem(
                activity!!.applicationContext)
        // set item background
        deleteItem.setBackground(ColorDrawable(
                0xFFFF0000.toInt()))
        // The button is 55 dp wide, converted to pixels, with a red background and white 15-size
        // text.
        deleteItem.setTitle("删除")
        deleteItem.setTitleColor(0xFFFFFFFF.toInt())
        deleteItem.setTitleSize(15)
        // set item width
        deleteItem.setWidth(PublicTools.dip2px(55))
        // add to menu
        arg0.addMenuItem(deleteItem)
    }

    /**
     * Pull-to-refresh handler, which rebuilds dataMap and runs the same registered load command.
     */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            // When offline, the spinner is stopped here because no load callback will arrive to
            // stop it.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("type", 0)

                ZLApplication.getInstance().doCommand("favorite_list")
            } else {
                swipeLayout!!.setRefreshing(false)
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class MyCollection : FavoriteListCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * Returns the live field rather than a copy, so the values are the ones present when the
         * command reads them.
         */
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * The spinner is stopped first, and the list is cleared whatever the result. For example,
         * a code other than 1 leaves the list empty, so the tip is shown.
         */
        override fun onFinish(code: Int, message: String, coList: List<Map<String, Any>>?) {
            swipeLayout!!.setRefreshing(false)
            if (list == null) {
                list = ArrayList<CollectionBean>()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                if (coList != null && coList.size != 0) {
                    // The loop variable dataMap shadows the field of the same name; here it is one
                    // result row, not the request map.
                    for (dataMap in coList) {
                        list!!.add(CollectionBean.parse(dataMap))
                    }
                }
            }
            // The adapter is handed the list again because the first setData in initData received
            // null.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()

            if (list == null || list!!.size == 0) {
                textViewTip!!.visibility = View.VISIBLE
                tipLin!!.visibility = View.VISIBLE
            } else {
                textViewTip!!.visibility = View.GONE
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * Only the spinner is reset, so whatever rows were shown before remain on screen.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.setRefreshing(false)
        }

    }

    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any>? {
            return delMap
        }

        /**
         * On code 1 the whole list is reloaded with the standard parameters; otherwise the
         * server's message is shown as a toast.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("type", 0)

                ZLApplication.getInstance().doCommand("favorite_list")
            } else {
                ToastView.ToastShow(activity, message, Toast.LENGTH_SHORT)
            }
        }

        /**
         * No reload happens on error, so the list still shows the row that was to be deleted.
         */
        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
        }

    }

    /**
     * type 0 opens a shop by read_id, type 1 opens goods, and any other type opens a demand. The
     * last two copy the title with !!, so a null title throws.
     */
    private inner class ItemClick : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val cBean = list!!.get(position)
            val intent = Intent()
            if (cBean.type == 0) {
                intent.setClass(activity, ShopsDetailActivity::class.java)
                intent.putExtra("storeId", cBean.read_id)
            } else if (cBean.type == 1) {
                intent.setClass(activity, ShopGoodsDetailActivity::class.java)
                val goodBean = GoodsBean()
                goodBean.goods_id = cBean.read_id
                goodBean.goods_name = cBean.title!!
                intent.putExtra("goodsBean", goodBean)
            } else {
                intent.setClass(activity, DemandDetailActivity::class.java)
                val demandBean = MyDemandBean()
                demandBean.id = cBean.read_id
                demandBean.name = cBean.title!!
                intent.putExtra("demandBean", demandBean)
            }
            startActivity(intent)
        }

    }
}
