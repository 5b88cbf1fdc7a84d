/*
 * Shows the user's available settlement amount and their withdrawal history, and opens the
 * withdrawal form. onCreate binds the views. initData then attaches an adapter, fills the request
 * map, and registers and runs the "withdrawal_list" command. That command's WithdrawList callback
 * reads the map and later delivers the amount and the records. onFinish rebuilds the shared list,
 * toggles the empty tip and refreshes the adapter, and onResume runs the same registered command
 * again, so the data is reloaded whenever the screen returns to the foreground.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.WithdrawalAdapter
import com.vallerix.proj.bean.WithdrawalBean
import com.vallerix.proj.bll.command.detail.WithdrawalListCommand
import com.vallerix.proj.bll.core.WithdrawalListCore
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.MyListView

/**
 * 提现界面
 */
class WithdrawalHomeActivity : BaseActivity() {

    private var backBtn: Button? = null // 返回按钮
    private var title: TextView? = null // 标题
    private var withdrawalBtn: Button? = null // 提现
    private var listView: MyListView? = null // 提现列表
    /**
     * Holds the records shown by the adapter; it stays null until the first result arrives, and
     * after that it is cleared and refilled in place rather than replaced.
     */
    private var list: MutableList<WithdrawalBean>? = null
    private var adapter: WithdrawalAdapter? = null
    /**
     * Request parameters for the list command; the map is reused across runs, so every later
     * doCommand sends the same user id and paging values.
     */
    private var dataMap: MutableMap<String, Any>? = null

    private var moneyCountTv: TextView? = null // 可用结算金额
    private var textViewTip: TextView? = null // 显示文字
    private var tipLin: LinearLayout? = null // 提示

    /**
     * The order matters: initData uses listView, which initView binds, and initMonitor needs the
     * buttons already found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_home)
        initView()
        initData()
        initMonitor()
    }

    /**
     * 初始化组件
     */
    @SuppressLint("NewApi")
    private fun initView() {
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "结算"
        withdrawalBtn = findViewById<View>(R.id.withdrawalBtn) as Button
        textViewTip = findViewById<View>(R.id.textViewTip) as TextView
        tipLin = findViewById<View>(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_withdrawal)
        // The empty-list tip stays hidden until onFinish knows whether any records came back.
        tipLin!!.visibility = View.GONE

        moneyCountTv = findViewById<View>(R.id.moneyCountTv) as TextView
        listView = findViewById<View>(R.id.listView) as MyListView

        // Shows 0 until the list command reports the real amount.
        moneyCountTv!!.text = Html.fromHtml("<font color=\"#EB5017\">" + "0" + "</font>" + " 元")
    }

    private fun initData() {
        adapter = WithdrawalAdapter(this)
        // list is still null here, so the adapter starts with no rows and only gets records from
        // onFinish.
        adapter!!.setData(list)
        listView!!.adapter = adapter

        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }

        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        dataMap!!["Start"] = 0
        // Start 0 with limit 20000 asks for the whole history in one page.
        dataMap!!["limit"] = 20000
        // Registers the callback under a key, so onResume can run the same command again by name.
        ZLApplication.getInstance().addCommand("withdrawal_list", WithdrawalListCommand(WithdrawList()))
        ZLApplication.getInstance().doCommand("withdrawal_list")
    }

    /**
     * 初始化监听器
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        withdrawalBtn!!.setOnClickListener(Click())
    }

    /**
     * 更新界面
     */
    private fun updateView(amount: Double) {
        // The Double is inserted through its toString, so 100.0 shows as "100.0" and 12.5 as
        // "12.5" inside the coloured font tag.
        moneyCountTv!!.text = Html.fromHtml("<font color=\"#EB5017\">" + amount + "</font>" + " 元")
    }

    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.backBtn // 返回
                -> finish()
                R.id.withdrawalBtn // 确定
                -> {
                val intent = Intent()
                intent.setClass(this@WithdrawalHomeActivity, WithdrawalActivity::class.java)
                startActivity(intent)
            }
                else -> {
            }
            }
        }

    }

    private inner class WithdrawList : WithdrawalListCore {

        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * Hands the command the map filled in initData rather than building a new one.
         */
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onError(e: Exception) {
        }

        /**
         * Records are kept only when code is 1; any other code leaves the list empty so the tip
         * appears. For example, code 0 with three records still shows no rows. The amount is
         * displayed whatever the code.
         */
        override fun onFinish(code: Int, message: String, amount: Double, drawList: List<WithdrawalBean>) {
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(drawList)
            }
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
            updateView(amount)
            // On the first result this replaces the null list given in initData;
            // notifyDataSetChanged then redraws the rows.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()

        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on the first start too, right after onCreate has already run the command, and again
        // after returning from WithdrawalActivity.
        ZLApplication.getInstance().doCommand("withdrawal_list")
    }

}
