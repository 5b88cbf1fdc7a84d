/*
 * Shows the current user's own demand records in a swipeable list and lets each row be opened,
 * edited or deleted. The list request and the delete request both run as commands registered by
 * key with ZLApplication, and their callbacks read the parameters from the dataMap and delMap
 * fields, so each map is filled right before its command runs. After a successful delete, the list
 * command runs again so the rows stay in sync. The command registration in initData must happen
 * before the first load, which onResume triggers after onActivityCreated.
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

/**
 * 展示我创建的需求Fragment
 */
class MyDesignFragment : BaseFragment() {
    private var swipeLayout: SwipeRefreshLayout? = null
    private var listView: SwipeMenuListView? = null
    private var adapter: MyDemandAdapter? = null
    /**
     * Stays null until the first list callback, which creates it and then clears and refills it in
     * place; the adapter gets this same instance.
     */
    private var list: MutableList<MyDemandBean>? = null
    /**
     * Request parameters for the list command, read through SupplyList.getMap. Every reload clears
     * it and writes the same four keys before the command runs.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var fragmentView: View? = null
    private var menuCreator: SwipeMenuCreator? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null
    /**
     * Request parameters for the delete command, read through ModelDel.getMap, and rebuilt before
     * each delete.
     */
    private var delMap: MutableMap<String, Any>? = null
    private var mNotifyListener: OnNotifyListener? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Keeps the host as a listener only if it implements OnNotifyListener; otherwise the field
        // stays null.
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with no parent, so layout params from the container are not applied.
        fragmentView = inflater!!.inflate(R.layout.fragment_my_demand, null)
        return fragmentView
    }

    /**
     * initView must come first because initData hands menuCreator, built in initView, to the list
     * view.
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
        textViewTip!!.text = resources.getString(R.string.tip_my_demand)
        tipLin!!.setVisibility(View.GONE)
        // The list view calls this creator for each row's menu, and createMenu decides which
        // buttons appear and in what order.
        menuCreator = object : SwipeMenuCreator {
            override fun create(menu: SwipeMenu?) {
                createMenu(menu!!)
            }
        }
    }

    private fun initData() {
        adapter = MyDemandAdapter(activity)
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        listView!!.setMenuCreator(menuCreator)
        // Reuses the map if it already exists, and clears it so no keys from an earlier request
        // remain.
        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        dataMap!!["limit"] = 20000
        dataMap!!["start"] = 0
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        dataMap!!["is_true"] = 2
        // Registers both commands under the keys that the later doCommand calls use; the first
        // load itself comes from onResume.
        ZLApplication.getInstance().addCommand("my_design", SupplyListCommand(SupplyList()))
        ZLApplication.getInstance().addCommand("model_del_design", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        listView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent().setClass(activity, DemandDetailActivity::class.java)
                // The position indexes the same list the adapter displays, so the detail screen
                // receives that row's bean.
                intent.putExtra("demandBean", list!![position] as Serializable)
                startActivity(intent)
            }
        })
        listView!!.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            override fun onMenuItemClick(position: Int, menu: SwipeMenu?, index: Int) {
                // The index follows the order of createMenu: 0 is the grey edit button and 1 is
                // the red delete button.
                when (index) {
                    0 ->{
                        val intent = Intent().setClass(activity, ReleaseDemandActivity::class.java)
                        intent.putExtra("demandBean", list!![position] as Serializable)
                        startActivity(intent)
                    }
                    1 ->
                    {
                        if (delMap == null) {
                            delMap = HashMap()
                        } else {
                            delMap!!.clear()
                        }
                        delMap!!["id"] = SharedPreFerencesTools.getUserId()
                        // For example, tapping delete on the row at position 3 sends list[3].id as
                        // list_id, along with the user id.
                        delMap!!["list_id"] = list!![position].id
                        delMap!!["model_id"] = 1
                        ZLApplication.getInstance().doCommand("model_del_design")
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Adds two 55dp buttons with 15-size white titles, edit then delete. This order is what
     * onMenuItemClick relies on.
     */
    private fun createMenu(menu: SwipeMenu) {
        var menuItem = SwipeMenuItem(activity!!.applicationContext)
        menuItem.background = ColorDrawable(Color.rgb(0xC7, 0xC7, 0xCC))
        menuItem.title = "修改"
        menuItem.titleColor = Color.WHITE
        menuItem.titleSize = 15
        menuItem.width = PublicTools.dip2px(55)
        menu.addMenuItem(menuItem)

        menuItem = SwipeMenuItem(activity!!.applicationContext)
        menuItem.background = ColorDrawable(Color.RED)
        menuItem.title = "删除"
        menuItem.titleColor = Color.WHITE
        menuItem.titleSize = 15
        menuItem.width = PublicTools.dip2px(55)
        menu.addMenuItem(menuItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // Only results marked RESULT_OK with request code 1008 trigger a reload, using the same
        // parameters as the other load paths.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1008 ->
                {
                    if (dataMap == null) {
                        dataMap = HashMap()
                    } else {
                        dataMap!!.clear()
                    }
                    dataMap!!["limit"] = 20000
                    dataMap!!["start"] = 0
                    dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                    dataMap!!["is_true"] = 2
                    ZLApplication.getInstance().doCommand("my_design")
                }
            }
        }
    }

    // 加载列表的命令回调
    private inner class SupplyList : SupplyListCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * The command pulls the current dataMap at the time it runs, so the caller must fill the
         * map before calling doCommand.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, demandList: List<MyDemandBean>) {
            // The list is cleared before the result code is checked. With any code other than 1,
            // the list ends up empty and the empty-state tip is shown.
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
            // The tip row is shown only when no records came back; otherwise it is hidden.
            if (list == null || list!!.size == 0) {
                tipLin!!.setVisibility(View.VISIBLE)
            } else {
                tipLin!!.setVisibility(View.GONE)
            }
        }

        override fun onError(e: Exception) {
            // A failed request only shows a toast and leaves the current rows as they are.
            ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
        }
    }

    // 删除的命令回调
    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            // Returns the map filled by the delete branch of onMenuItemClick just before
            // doCommand.
            return delMap
        }

        override fun onFinish(code: Int, message: String) {
            // A code of 1 triggers a full reload rather than removing the row locally. Any other
            // code shows the server message and leaves the list unchanged.
            if (code == 1) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["limit"] = 20000
                dataMap!!["start"] = 0
                dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                dataMap!!["is_true"] = 2
                ZLApplication.getInstance().doCommand("my_design")
                // Also asks the MyDemandActivity instance, if one is alive, to refresh its own
                // data.
                if (MyDemandActivity.INSTANCE != null) {
                    MyDemandActivity.INSTANCE!!.refreshData()
                }
            }else {
                ToastView.ToastShow(activity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
        }
    }

    /**
     * Reloads every time the fragment resumes, including the first time it appears, so edits made
     * on the release screen show up on return.
     */
    override fun onResume() {
        super.onResume()
        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        dataMap!!["limit"] = 20000
        dataMap!!["start"] = 0
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        dataMap!!["is_true"] = 2
        ZLApplication.getInstance().doCommand("my_design")
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Reloads only when a connection is available; otherwise it stops the refresh spinner
            // and shows the network error toast.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!["limit"] = 20000
                dataMap!!["start"] = 0
                dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                dataMap!!["is_true"] = 2
                ZLApplication.getInstance().doCommand("my_design")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }
}
