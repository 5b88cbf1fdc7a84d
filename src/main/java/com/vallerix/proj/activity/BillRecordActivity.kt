/*
 * Shows the current user's bill records in a list, loaded through a command registered with the
 * application object. onCreate binds the views, then initData fills the request map, registers a
 * BillRecord callback under "BILLRECORD" and runs it. BillRecord exposes dataMap through getMap,
 * and onFinish copies the returned rows into the list the adapter shows. The optional "query"
 * extra is added to the request and also decides whether tapping a row opens a detail page.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.BillRecordAdapter
import com.vallerix.proj.bean.BillRecordBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.bll.command.detail.BillRecordCommand
import com.vallerix.proj.bll.core.BillRecordCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView
import java.io.Serializable

class BillRecordActivity : BaseActivity() {
    private var backBtn: Button? = null
    private var title: TextView? = null
    private var listView: ListView? = null
    private var textViewTip: TextView? = null

    private var adapter: BillRecordAdapter? = null
    /**
     * This is the same instance handed to the adapter in initData. onFinish clears and refills it
     * in place, so the adapter and the row click handler index the same rows.
     */
    private var list: MutableList<BillRecordBean>? = null
    /**
     * Filled once in initData and returned by BillRecord.getMap. The row click listener also
     * checks it for the "query" key.
     */
    private var dataMap: MutableMap<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_record) // 设置访问界面

        initView() // 初始化界面组件
        initData() // 初始化数据
        initMonitor() // 初始化监听
    }

    /**
     * 初始化界面组件
     */
    private fun initView() {
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE

        title = findViewById<View>(R.id.title) as TextView
        // The title comes from the launching intent, so a missing extra leaves the text null.
        title!!.text = intent.getStringExtra("title")

        listView = findViewById<View>(R.id.listView) as ListView

        textViewTip = findViewById<View>(R.id.textViewTip) as TextView
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        list = ArrayList<BillRecordBean>()
        adapter = BillRecordAdapter(this@BillRecordActivity)
        // The list is still empty here, so the adapter shows no rows until onFinish fills it.
        adapter!!.setData(list)
        listView!!.adapter = adapter
        dataMap = HashMap<String, Any>()
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        // With start 0 and limit 20000, the request asks for one large page; this screen has no
        // paging.
        dataMap!!["limit"] = 20000
        dataMap!!["start"] = 0

        val query = intent.getStringExtra("query")
        if (query != null) dataMap!!["query"] = query

        // The command is registered and then run under the same key, so addCommand must come
        // before doCommand.
        ZLApplication.getInstance()
            .addCommand("BILLRECORD", BillRecordCommand(BillRecord())) // 加入命令集
        ZLApplication.getInstance().doCommand("BILLRECORD") // 执行命令
    }

    /**
     * 初始化监听
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())

        listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // "query" is in dataMap only for viewing records, so only their rows open a
                // detail page.
                if (dataMap!!.containsKey("query")) {
                    var intent: Intent? = null
                    // Type 0 opens the design detail page, keyed by member_id. Every other type
                    // opens the demand detail page, keyed by readId.
                    if (list!![position].type == 0) {
                        // 跳转到设计详情页面
                        intent = Intent().setClass(
                            this@BillRecordActivity, DesignDetailActivity::class.java
                        )

                        val rBean = ResumeBean()
                        rBean.member_id = list!![position].member_id

                        intent.putExtra("designBean", rBean as Serializable)
                        startActivity(intent)
                    } else {
                        intent = Intent().setClass(
                            this@BillRecordActivity, DemandDetailActivity::class.java
                        )

                        val mBean = MyDemandBean()
                        mBean.id = list!![position].readId

                        intent.putExtra("demandBean", mBean as Serializable)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 单击监听
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(arg0: View) {
            when (arg0.id) {
                R.id.backBtn -> finish()
                else -> {}
            }
        }
    }

    /**
     * 账单记录核心
     */
    private inner class BillRecord : BillRecordCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * Returns the field itself, so the request sees the entries set in initData.
         */
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        // 更新界面组件使用
        override fun onFinish(code: Int, message: String, billRecordList: List<BillRecordBean>) {
            // Only code 1 replaces the rows. Any other code shows the message as a toast and keeps
            // the earlier rows.
            if (code == 1) {
                if (list == null) {
                    list = ArrayList<BillRecordBean>()
                } else {
                    list!!.clear()
                }
                list!!.addAll(billRecordList)
                Logger.i("Litest", "账单记录    " + list!!.size + "   " + billRecordList.size)

                // 更新数据
                adapter!!.setData(list)
                adapter!!.notifyDataSetChanged()
            } else {
                ToastView.ToastShow(this@BillRecordActivity, message, 0)
            }
            // This check runs after both branches. So a failed load that follows a successful one
            // keeps the tip hidden.
            if (list == null || list!!.size == 0) {
                // 暂无数据显示
                textViewTip!!.visibility = View.VISIBLE
            } else {
                textViewTip!!.visibility = View.GONE
            }
        }

        override fun onError(e: Exception) {
            // Falls back to toString when the exception has no message.
            ToastView.ToastShow(this@BillRecordActivity, e.message ?: e.toString(), 0)
            // 暂无数据显示
            if (list == null || list!!.size == 0) {
                textViewTip!!.visibility = View.VISIBLE
            }
        }
    }
}
