/*
 * Shows the current user's demand entries in a swipeable list whose rows reveal an edit item and a
 * delete item. Loading and deleting run through two named commands registered with the application
 * object in initData, each backed by an inner core whose getMap hands out this fragment's dataMap
 * or delMap, so the matching map is filled just before every doCommand call. A list result
 * replaces the contents of list and is pushed into the adapter, and a successful delete rebuilds
 * dataMap and reruns the list command. The list is also reloaded on every resume and on an
 * activity result with RESULT_OK and request code 1008.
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

/**
 * Holds the views, the row data and the request maps that the inner cores read from and write back
 * to.
 */
class MyDemandSupplyFragment : BaseFragment() {
    private var list: MutableList<MyDemandBean>? = null
    private var listView: SwipeMenuListView? = null
    private var adapter: MyDemandAdapter? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var mNotifyListener: OnNotifyListener? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    /**
     * Inflates with a null parent, so the root gets no layout params from container; the view is
     * kept in fragmentView for later lookups.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_my_demand, null)
        fragmentView = view
        return fragmentView
    }

    /**
     * initView must run before initData, because initData hands the list the menuCreator that
     * initView builds.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initMonitor()
    }

    private var fragmentView: View? = null
    private fun initView() {
        listView = findViewById(R.id.listView) as SwipeMenuListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.setText(this.resources.getString(R.string.tip_my_demand))
        tipLin!!.setVisibility(View.GONE)
        // The creator defers to createMenu, so every row gets the same two menu items.
        menuCreator = object : SwipeMenuCreator {
            override fun create(menu: SwipeMenu) {
                createMenu(menu)
            }
        }
    }

    private var menuCreator: SwipeMenuCreator? = null
    /**
     * list is still null here on first load, so the adapter starts with no rows until
     * SupplyList.onFinish fills it.
     */
    private fun initData() {
        showLoadingDialog("正在加载数据,请稍候...")
        adapter = MyDemandAdapter(this.activity!!)
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        listView!!.setMenuCreator(menuCreator)
        // dataMap is reused rather than replaced, because SupplyList.getMap returns whatever
        // dataMap holds when the command runs.
        if (dataMap == null) {
            dataMap = HashMap<String, Any>()
        } else {
            dataMap!!.clear()
        }
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("is_true", 0)
        // Only registers the commands; the first actual load is triggered from onResume, which
        // runs after onActivityCreated.
        ZLApplication.getInstance().addCommand(
                "supply_list_demand", SupplyListCommand(
                SupplyList()))
        ZLApplication.getInstance().addCommand(
                "model_del_demand", ModelListDelCommand(ModelDel()))
    }

    /**
     * Positions from both listeners index straight into list, so they rely on it matching the rows
     * the adapter shows.
     */
    private fun initMonitor() {
        listView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val intent = Intent()
                        .setClass(this@MyDemandSupplyFragment.activity!!, DemandDetailActivity::class.java)
                intent.putExtra("demandBean", list!![position])
                startActivity(intent)
            }
        })
        listView!!.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            override fun onMenuItemClick(position: Int, menu: SwipeMenu, index: Int) {
                // Index follows the order createMenu adds items: the first added item is 0 and
                // opens ReleaseDemandActivity with the row's bean, the second is 1 and deletes it.
                when (index) {
                    0 ->{ val intent = Intent().setClass(this@MyDemandSupplyFragment.activity!!, ReleaseDemandActivity::class.java)
                        intent.putExtra("demandBean", list!![position])
                        startActivity(intent)
                    }
                    // delMap is filled before doCommand because ModelDel.getMap returns it as the
                    // delete request; the row's id goes in as list_id.
                    1 -> {
                        if (delMap == null) {
                            delMap = HashMap<String, Any>()
                        } else {
                            delMap!!.clear()
                        }
                        delMap!!.put("id", SharedPreFerencesTools.getUserId())
                        delMap!!.put("list_id", list!![position].id)
                        delMap!!.put("model_id", 1)
                        ZLApplication.getInstance().doCommand("model_del_demand")
                    }else ->{}
                }


            }
        })
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap<String, Any>()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("is_true", 0)
                ZLApplication.getInstance().doCommand("supply_list_demand")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!",
                        Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Shared request map for the list command, rebuilt with the same four keys before each load.
     */
    private var dataMap: MutableMap<String, Any>? = null

    /**
     * Core for the list command; its onFinish and onError close the loading dialog opened in
     * initData.
     */
    private inner class SupplyList : SupplyListCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        /**
         * Clears list rather than replacing it, so the adapter's reference stays valid; if code is
         * not 1 the result is discarded and the list ends up empty.
         */
        override fun onFinish(code: Int, message: String, demandList: List<MyDemandBean>) {
            dismissLoadingDialog()
            if (list == null) {
                list = ArrayList<MyDemandBean>()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(demandList)
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            // For example, code 1 with three beans hides the tip, while code 0 or an empty result
            // shows it.
            if (null == list || list!!.size == 0) {
                tipLin!!.setVisibility(View.VISIBLE)
            } else {
                tipLin!!.setVisibility(View.GONE)
            }
        }

        /**
         * On failure the previous rows and tip state are left as they were; only a toast is shown.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(activity, "加载失败，请稍后重试!", 0)
        }
    }

    /**
     * Each item is 55 dp wide after conversion by dip2px, and items are added in index order, so
     * the order here decides what index the click listener receives.
     */
    private fun createMenu(menu: SwipeMenu) {
        val item1 = SwipeMenuItem(
                activity!!.applicationContext)
        item1.setBackground(ColorDrawable(Color.rgb(0xC7, 0xC7,
                0xCC)))
        item1.setTitle("修改")
        item1.setTitleColor(Color.WHITE)
        item1.setTitleSize(15)
        item1.setWidth(PublicTools.dip2px(55))
        menu.addMenuItem(item1)
        val item2 = SwipeMenuItem(
                activity!!.applicationContext)
        item2.setBackground(ColorDrawable(Color.RED))
        item2.setTitle("删除")
        item2.setTitleColor(Color.WHITE)
        item2.setTitleSize(15)
        item2.setWidth(PublicTools.dip2px(55))
        menu.addMenuItem(item2)
    }


    /**
     * Request map for the delete command, returned by ModelDel.getMap.
     */
    private var delMap: MutableMap<String, Any>? = null

    /**
     * Core for the delete command; unlike SupplyList it shows no loading dialog and leaves list
     * untouched, relying on a reload to drop the removed row.
     */
    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            return delMap
        }

        /**
         * On success the list is reloaded instead of removing the row locally, so the shown rows
         * always come from the server.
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
                dataMap!!.put("is_true", 0)
                ZLApplication.getInstance().doCommand("supply_list_demand")
                // Also runs the command registered under supply_list, which this fragment does not
                // register itself.
                ZLApplication.getInstance().doCommand("supply_list")
                // INSTANCE may be null when that activity is not alive, in which case its refresh
                // is skipped.
                if (MyDemandActivity.INSTANCE != null) {
                    MyDemandActivity.INSTANCE!!.refreshData()
                }
            } else {
                // On a non-success code the server's message is shown as it came.
                ToastView.ToastShow(activity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Reloads only for request code 1008 with RESULT_OK; any other result is passed to the
     * superclass and ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        if (Activity.RESULT_OK == resultCode && 1008 == requestCode) {
            if (dataMap == null) {
                dataMap = HashMap<String, Any>()
            } else {
                dataMap!!.clear()
            }
            dataMap!!.put("limit", 20000)
            dataMap!!.put("start", 0)
            dataMap!!.put("id", SharedPreFerencesTools.getUserId())
            dataMap!!.put("is_true", 0)
            ZLApplication.getInstance().doCommand("supply_list_demand")
        }
    }

    /**
     * Reloads on every resume, which also gives the first load after onActivityCreated has
     * registered the commands.
     */
    override fun onResume() {
        super.onResume()
        if (dataMap == null) {
            dataMap = HashMap<String, Any>()
        } else {
            dataMap!!.clear()
        }
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("is_true", 0)
        ZLApplication.getInstance().doCommand("supply_list_demand")
    }
}
