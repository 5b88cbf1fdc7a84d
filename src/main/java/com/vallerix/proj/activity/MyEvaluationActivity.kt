/*
 * Shows the signed-in user's evaluations in a pull-to-refresh list and shows a tip panel when
 * there are none. onCreate has to run initView first, because initData and initMonitor dereference
 * the views it looks up with !!. initData registers a "comment_list" command backed by the
 * CommentList callback and runs it once. Swipe refresh resets the shared dataMap and runs the same
 * command again. The callback reads its request parameters from dataMap and writes its results
 * into list and the adapter.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.EvaluationAdapter
import com.vallerix.proj.bean.EvaluationBean
import com.vallerix.proj.bll.command.detail.CommentListCommand
import com.vallerix.proj.bll.core.CommentListCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

/**
 * 我的评价
 */
class MyEvaluationActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null
    private var textViewTip: TextView? = null
    private var listView: ListView? = null
    /**
     * Stays null until the first successful response, so the adapter is first given null.
     */
    private var list: MutableList<EvaluationBean>? = null
    /**
     * Request parameters shared by initData, the refresh listener and CommentList.getMap, which
     * hands this same map to the command.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var adapter: EvaluationAdapter? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var screenWidth: Int = 0
    private var tipLin: LinearLayout? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_evaluation)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.setText("我的评价")
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.setVisibility(View.VISIBLE)
        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.setVisibility(View.GONE)
        operationBtn!!.setTextColor(0xffffffff.toInt())
        operationBtn!!.setText("新增")
        listView = findViewById(R.id.listView) as ListView
        textViewTip= findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin)as LinearLayout
        textViewTip!!.setText(resources.getString(R.string.tip_my_evaluation))
        tipLin!!.visibility=View.GONE
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
    }

    private fun initData() {
        showLoadingDialog("正在加载数据,请稍候...")
        screenWidth = windowManager.defaultDisplay.width
        adapter = EvaluationAdapter(this, screenWidth)
        // list is still null here, so the adapter starts empty until onFinish supplies data.
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        dataMap = HashMap()
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        // Registers the command under the key that doCommand uses here and in onRefresh, so
        // refresh depends on initData having run first.
        ZLApplication.getInstance().addCommand("comment_list", CommentListCommand(CommentList()))
        ZLApplication.getInstance().doCommand("comment_list")
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            if (PublicTools.isConnect(this@MyEvaluationActivity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                // Resends the same start 0 and limit 20000 as initData, so each refresh reloads
                // from the beginning rather than paging.
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                ZLApplication.getInstance().doCommand("comment_list")
            } else {
                // Without a request no callback will arrive, so the spinner is stopped here or it
                // would keep spinning.
                swipeLayout!!.setRefreshing(false)
                ToastView.ToastShow(this@MyEvaluationActivity, "网络连接错误，请检查网络连接!", Toast.LENGTH_SHORT)
            }
        }
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Hides the soft keyboard before either button's action runs.
            PublicTools.closeBoard(this@MyEvaluationActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.operationBtn -> {
                    val intent = Intent().setClass(this@MyEvaluationActivity, AddressAddActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    private inner class CommentList : CommentListCore {

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * Only code 1 replaces the data; any other code keeps the previous list but still updates
         * the tip panel below.
         */
        override fun onFinish(code: Int, message: String, evaList: List<EvaluationBean>) {
            dismissLoadingDialog()
            swipeLayout!!.setRefreshing(false)
            if (code == 1) {
                // Reuses the same list object by clearing and refilling it, so the adapter keeps
                // receiving one instance.
                if (list == null) {
                    list = ArrayList<EvaluationBean>()
                } else {
                    list!!.clear()
                }
                list!!.addAll(evaList)
                adapter!!.setData(list)
                adapter!!.notifyDataSetChanged()
            }
            // The tip appears when list is null or empty, for example when the first load returns
            // code 0 and list was never created.
            if (list!=null && list!!.size!=0) {
                tipLin!!.visibility= View.GONE
            }else{
                tipLin!!.visibility= View.VISIBLE
            }
        }

        /**
         * Clears the loading indicators only, so the list and the tip panel keep their previous
         * state.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            swipeLayout!!.setRefreshing(false)
        }

    }


}
