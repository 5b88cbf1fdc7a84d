/*
 * Shows the current user's demand entries in a swipeable list. Each row has an edit action and a
 * delete action, and a tip panel appears when the list is empty. Loading and deleting run through
 * commands registered on ZLApplication under "supply_list" and "model_del". Before each doCommand
 * the fragment refills dataMap or delMap, and the inner callback classes hand those maps back
 * through getMap and receive results in onFinish. The list field is filled only by the load
 * callback, and both the adapter and the click handlers read it by position.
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

class MyDemandFragment : BaseFragment() {

    /**
     * Null until the first load finishes; after that the same instance is cleared and refilled,
     * and the adapter and click handlers index into it.
     */
    private var list: MutableList<MyDemandBean>? = null //数据列表
    /**
     * Shared request parameters for the "supply_list" command, read by SupplyList.getMap when the
     * command runs, so it is rebuilt before each doCommand.
     */
    private var dataMap: MutableMap<String, Any>? = null //数据请求参数
    /**
     * Parameters for "model_del", filled by the delete menu action just before that command runs.
     */
    private var delMap: MutableMap<String, Any>? = null //提交删除请求参数

    private var fragmentView: View? = null
    private var listView: SwipeMenuListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var tipLin: LinearLayout? = null // 无数据提示布局
    private var textViewTip: TextView? = null // 无数据提示文字

    private var menuCreator: SwipeMenuCreator? = null
    private var adapter: MyDemandAdapter? = null

    /**
     * Stays null if the host activity does not implement OnNotifyListener.
     */
    private var mNotifyListener: OnNotifyListener? = null


    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OnNotifyListener) {
            mNotifyListener = activity
        }

    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater!!.inflate(R.layout.fragment_my_demand, null)
        return fragmentView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first because initData passes the menuCreator built there to the list
        // view; initData also registers the commands that onResume later runs.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as SwipeMenuListView
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_my_demand)
        tipLin!!.visibility = View.GONE


        // The list view calls this creator to build each row's swipe menu.
        menuCreator = SwipeMenuCreator { arg0 ->
            createMenu(arg0)
        }
    }

    private fun initData() {
        adapter = MyDemandAdapter(activity)
        adapter!!.setData(list)
        listView!!.adapter = adapter
        listView!!.setMenuCreator(menuCreator)

        if (dataMap == null)
            dataMap = HashMap()
        else
            dataMap!!.clear()
        // Every reload in this fragment uses start 0 and limit 20000, so the list is requested as
        // one page rather than paged.
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        // Only this initial map carries is_true; the rebuilds in onResume, onActivityResult,
        // onRefresh and ModelDel leave it out.
        dataMap!!.put("is_true", "")

        // Binds the command names to this fragment's callbacks; the doCommand calls elsewhere in
        // the fragment depend on this registration having run.
        ZLApplication.getInstance().addCommand("supply_list", SupplyListCommand(SupplyList()))
        ZLApplication.getInstance().addCommand("model_del", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        listView!!.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent().setClass(activity, DemandDetailActivity::class.java)
            // position indexes the list field, which matches the adapter's rows because onFinish
            // hands that same list to the adapter.
            intent.putExtra("demandBean", list!!.get(position) as Serializable)
            startActivity(intent)
        }
        listView!!.setOnMenuItemClickListener { arg0, arg1, arg2 ->
            when (arg2) {
                0 -> {//编辑
                    val intent = Intent().setClass(activity, ReleaseDemandActivity::class.java)
                    intent.putExtra("demandBean", list!!.get(arg0) as Serializable)
                    startActivity(intent)
                }
                1 -> {//删除
                    if (delMap == null)
                        delMap = HashMap()
                    else
                        delMap!!.clear()
                    delMap!!.put("id", SharedPreFerencesTools.getUserId())
                    // The row's id selects the entry to delete; the current user id is sent with
                    // it.
                    delMap!!.put("list_id", list!![arg0].id)
                    delMap!!.put("model_id", 1)
                    ZLApplication.getInstance().doCommand("model_del")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only request code 1008 with RESULT_OK triggers a reload; other results are
                // ignored.
                1008
                -> {
                    if (dataMap == null)
                        dataMap = HashMap()
                    else
                        dataMap!!.clear()
                    dataMap!!.put("limit", 20000)
                    dataMap!!.put("start", 0)
                    dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                    ZLApplication.getInstance().doCommand("supply_list")
                }
            }
        }
    }

    override fun onResume() {
        // Reloads on every resume, including the first resume after onActivityCreated, which is
        // how the list is first filled.
        super.onResume()
        if (dataMap == null)
            dataMap = HashMap()
        else
            dataMap!!.clear()
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        ZLApplication.getInstance().doCommand("supply_list")
    }

    private fun createMenu(arg0: SwipeMenu) {
        // create "修改" item
        val item2 = SwipeMenuItem(activity.applicationContext)
        // set item background
        item2.background = ColorDrawable(Color.rgb(0xC7, 0xC7, 0xCC))
        // set item title
        item2.title = "修改"
        item2.titleColor = 0xFFFFFFFF.toInt()
        item2.titleSize = 15
        // set item width
        item2.width = PublicTools.dip2px(55)
        // Added first, so it has menu index 0 in the click handler; swapping the order of these
        // additions would swap the edit and delete actions.
        arg0.addMenuItem(item2)

        // create "删除" item
        val item1 = SwipeMenuItem(activity.applicationContext)
        // set item background
        item1.background = ColorDrawable(0xFFFF0000.toInt())
        // set item title
        item1.title = "删除"
        item1.titleColor = 0xFFFFFFFF.toInt()
        item1.titleSize = 15
        // 55 dp is converted to pixels so both buttons keep the same physical width on any screen
        // density.
        item1.width = PublicTools.dip2px(55)
        // add to menu

        arg0.addMenuItem(item1)
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Without a connection no request is made; the refresh indicator is turned off and a
            // toast is shown instead.
            if (PublicTools.isConnect(activity)) {
                if (dataMap == null)
                    dataMap = HashMap()
                else
                    dataMap!!.clear()
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                ZLApplication.getInstance().doCommand("supply_list")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(activity, "网络连接错误，请检查网络连接!", 0)
            }
        }
    }


    //数据加载回调
    private inner class SupplyList : SupplyListCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * The command reads its parameters through this method, so it sees whatever dataMap holds
         * at the moment it runs.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, demandList: List<MyDemandBean>) {
            // The list is cleared before the code is checked, so any non-success code leaves it
            // empty. For example, code 1 with three beans shows three rows and hides the tip; any
            // other code shows zero rows and the tip panel.
            if (list == null)
                list = ArrayList()
            else
                list!!.clear()
            if (code == 1) {//操作成功
                list!!.addAll(demandList)
            }

            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * A load error only shows a toast; the list and the tip panel keep their previous state.
         */
        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "加载失败，请稍后重试!", 0)
        }
    }

    //删除回调
    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            return delMap
        }

        /**
         * On code 1 this fragment's list is reloaded, the "supply_list_demand" command runs, and
         * MyDemandActivity refreshes if an instance is set; any other code shows the returned
         * message.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                if (dataMap == null)
                    dataMap = HashMap()
                else
                    dataMap!!.clear()
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                ZLApplication.getInstance().doCommand("supply_list")// 重新加载供求数据
                ZLApplication.getInstance().doCommand("supply_list_demand")
                if (MyDemandActivity.INSTANCE != null) {
                    MyDemandActivity.INSTANCE!!.refreshData()
                }
            } else {
                ToastView.ToastShow(activity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(activity, "删除失败，请检查网络连接!", 0)
        }
    }

}
