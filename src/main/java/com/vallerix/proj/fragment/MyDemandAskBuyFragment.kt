/*
 * Shows the signed-in user's demand entries in a swipe list where each row slides open an edit
 * button and a delete button. Loading and deleting go through two commands registered on
 * ZLApplication under string keys. The inner SupplyList and ModelDel callbacks return their
 * request maps through getMap and receive results in onFinish. Each reload rebuilds dataMap with
 * the same four keys and runs "supply_list_ask", on resume, on a matching activity result, on pull
 * to refresh and after a successful delete. The shared list field backs the adapter and the click
 * handlers, so a row position indexes straight into it.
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
import android.widget.LinearLayout
import android.widget.TextView

import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.activity.DemandDetailActivity
import com.vallerix.proj.activity.MyDemandActivity
import com.vallerix.proj.activity.ReleaseDemandActivity
import com.vallerix.proj.adapter.MyDemandAdapter
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.command.detail.SupplyListCommand
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.bll.core.SupplyListCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class MyDemandAskBuyFragment : BaseFragment() {

    private var fragmentView: View? = null
    private var listView: SwipeMenuListView? = null
    private var adapter: MyDemandAdapter? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null
    /**
     * Set only in onAttach when the host activity implements OnNotifyListener; otherwise it stays
     * null.
     */
    private var mNotifyListener: OnNotifyListener? = null

    private var menuCreator: SwipeMenuCreator? = null

    private var swipeLayout: SwipeRefreshLayout? = null// 下拉刷新布局

    /**
     * Rows shown by the adapter. It stays null until the first SupplyList.onFinish creates it, and
     * after that it is cleared and refilled in place, so the adapter and the click handlers keep
     * one shared instance.
     */
    private var list: MutableList<MyDemandBean>? = null

    /**
     * Query parameters for "supply_list_ask". The map is cleared and rebuilt before every load,
     * and SupplyList.getMap returns this same object.
     */
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Parameters for "model_del_ask", rebuilt on each delete tap and returned by ModelDel.getMap.
     */
    private var delMap: MutableMap<String, Any>? = null// 删除参数


    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        fragmentView = inflater!!.inflate(R.layout.fragment_my_demand, null)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initData uses listView and menuCreator and initMonitor
        // sets listeners on listView.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as SwipeMenuListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_my_demand)
        // The empty-list tip stays hidden until a load comes back with no rows.
        tipLin!!.visibility = View.GONE

        // The creator builds each row's swipe menu through createMenu; initData attaches it to the
        // list.
        menuCreator = SwipeMenuCreator { arg0 -> createMenu(arg0) }
    }

    private fun initData() {
        adapter = MyDemandAdapter(activity!!)
        // list is still null here; rows appear once a load finishes and calls setData again.
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        listView!!.setMenuCreator(menuCreator)

        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        // limit 20000 from start 0 asks for the whole set in one page; id is the stored user id.
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("is_true", 1)

        // Only registers the commands by key and fetches nothing. The first load runs from
        // onResume, which the lifecycle calls after onActivityCreated.
        ZLApplication.getInstance().addCommand("supply_list_ask", SupplyListCommand(SupplyList()))
        ZLApplication.getInstance().addCommand("model_del_ask", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        listView!!.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent()
                .setClass(activity as Context, DemandDetailActivity::class.java)
            // position indexes the shared list directly, so the row shown must match the latest
            // load.
            intent.putExtra("demandBean", list!![position] as Serializable)
            startActivity(intent)
        }

        listView!!.setOnMenuItemClickListener { arg0, arg1, arg2 ->
            when (arg2) {
                0 -> {
                    val intent = Intent()
                        .setClass(activity as Context, ReleaseDemandActivity::class.java)
                    intent.putExtra("demandBean", list!![arg0] as Serializable)
                    startActivity(intent)
                }
                1 -> {
                    if (delMap == null) {
                        delMap = HashMap<String, Any>()
                    } else {
                        delMap!!.clear()
                    }
                    delMap!!.put("id", SharedPreFerencesTools.getUserId())
                    // list_id is the id of the swiped row; model_id is always 1 on this screen.
                    delMap!!.put("list_id", list!![arg0].id)
                    delMap!!.put("model_id", 1)
                    // The result arrives in ModelDel.onFinish, which reloads the list on success.
                    ZLApplication.getInstance().doCommand("model_del_ask")
                }
            }

        }
    }

    /**
     * Adds two 55 dp buttons per row. The order of the addMenuItem calls sets the indexes that the
     * menu click listener switches on.
     */
    private fun createMenu(arg0: SwipeMenu) {
        // create "edit" item
        val item = SwipeMenuItem(activity!!.getApplicationContext())
        // set item background
        item.background = ColorDrawable(Color.rgb(0xC7, 0xC7, 0xCC))
        item.setTitle("修改")
        // set item title fontsize
        item.setTitleSize(15)
        // set item title font color
        item.setTitleColor(Color.WHITE)
        // dip2px turns 55 dp into pixels for the current screen.
        item.setWidth(PublicTools.dip2px(55))
        // add to menu
        arg0.addMenuItem(item)

        // create "delete" item
        val deleteItem = SwipeMenuItem(activity!!.getApplicationContext())
        // set item background
        deleteItem.background = ColorDrawable(
            Color.RED
        )
        // set item title
        deleteItem.setTitle("删除")
        // set item title fontsize
        deleteItem.setTitleSize(15)
        // set item title font color
        deleteItem.setTitleColor(Color.WHITE)
        deleteItem.setWidth(PublicTools.dip2px(55))
        // add to menu
        arg0.addMenuItem(deleteItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // Only an OK result with request code 1008 triggers a reload; any other result is handled
        // by super alone.
        if (resultCode == Activity.RESULT_OK && requestCode == 1008) {
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            dataMap!!.put("limit", 20000)
            dataMap!!.put("start", 0)
            dataMap!!.put("id", SharedPreFerencesTools.getUserId())
            dataMap!!.put("is_true", 1)
            ZLApplication.getInstance().doCommand("supply_list_ask")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment resumes, so returning from the detail or edit screen
        // shows fresh data.
        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("is_true", 1)
        ZLApplication.getInstance().doCommand("supply_list_ask")
    }

    /**
     * Pull-to-refresh handler that reloads with the same parameters as onResume.
     */
    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            if (PublicTools.isConnect(activity as Context)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("is_true", 1)
                ZLApplication.getInstance().doCommand("supply_list_ask")
            } else {
                // With no connection no request is sent, so the spinner is stopped here instead of
                // waiting for a callback.
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity as Context, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }

    private inner class SupplyList : SupplyListCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, demandList: List<MyDemandBean>) {
            // The list is emptied before the code check, so any code other than 1 leaves it empty.
            // For example, code 0 arriving with five entries still shows no rows and shows the
            // tip.
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(demandList)
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()

            // The tip shows only when nothing was added to the list.
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * On a failed request only a toast appears; the list and the tip keep their previous
         * state.
         */
        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "加载失败，请稍后重试!", 0)
        }
    }

    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        override fun getMap(): MutableMap<String, Any>? {
            return delMap
        }

        override fun onFinish(code: Int, message: String) {
            // On success the list reloads with a rebuilt dataMap, and the host MyDemandActivity is
            // told to refresh when its static INSTANCE is set.
            if (code == 1) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("is_true", 1)
                ZLApplication.getInstance().doCommand("supply_list_ask")
                if (MyDemandActivity.INSTANCE != null) {
                    MyDemandActivity.INSTANCE!!.refreshData()
                }
            } else {
                // Any other code shows the message that came back with it.
                ToastView.ToastShow(activity as Context, message, 0)
            }
        }

        override fun onError(e: Exception) {
            // On failure no reload starts, so the row stays in the list.
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", 0)
        }
    }
}
