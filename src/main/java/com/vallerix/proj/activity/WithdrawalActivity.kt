/*
 * Lets the user request a withdrawal of the available amount. initData registers two commands with
 * the application-wide registry: "withdrawal_default" runs at once to fetch the account name, fee
 * and maximum amount, and "withdrawal_add" is only registered, to be run when submit is clicked.
 * Each command gets its request parameters from its callback's getMap, which returns the
 * activity's defaultMap or subMap, so the matching map must be filled before doCommand is called.
 * The amount field is disabled and set to the fetched maximum, so the submitted price is normally
 * maxPirce.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bll.command.detail.WithdrawalAddCommand
import com.vallerix.proj.bll.command.detail.WithdrawalDefaultCommand
import com.vallerix.proj.bll.core.WithdrawalAddCore
import com.vallerix.proj.bll.core.WithdrawalDefaultCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

class WithdrawalActivity : BaseActivity() {

    private var backBtn: Button? = null
    private var title: TextView? = null
    private var titleTipTv: TextView? = null
    private var moneyEdt: EditText? = null
    private var withdrawalMoneyTv: TextView? = null
    private var submmitBtn: Button? = null
    /**
     * Request parameters for "withdrawal_add"; it is created or cleared on each submit click and
     * read through WithdrawalAdd.getMap.
     */
    private var subMap: MutableMap<String, Any>? = null
    /**
     * Request parameters for "withdrawal_default"; it holds only the user id and is read through
     * WithdrawalDefault.getMap.
     */
    private var defaultMap: MutableMap<String, Any>? = null
    /**
     * Stays 0.0 until the default request returns code 1; while it is 0, every submit fails the
     * range check, because price must be above 0.
     */
    private var maxPirce: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        initView()
        initData()
        initMonitor()
    }

    @SuppressLint("NewApi")
    private fun initView() {
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        title = findViewById(R.id.title) as TextView

        title!!.text = "结算"
        titleTipTv = findViewById(R.id.titleTipTv) as TextView
        moneyEdt = findViewById(R.id.moneyEdt) as EditText
        withdrawalMoneyTv = findViewById(R.id.withdrawalMoneyTv) as TextView
        submmitBtn = findViewById(R.id.submmitBtn) as Button
        titleTipTv!!.text = Html.fromHtml("到账银行卡: <font color=\"#5A5A5A\">   手续费用: 0.6%")
        // Until the default data arrives, this shows the initial 0.0 and the amount field shows
        // "0".
        withdrawalMoneyTv!!.text = "本次最大提现额度: $maxPirce"
        moneyEdt!!.setText("0")
        moneyEdt!!.isEnabled = false

    }

    private fun initData() {
        // Reusing an existing map keeps the same object across calls; the callback reads the field
        // each time getMap is called.
        if (defaultMap == null) {
            defaultMap = HashMap<String, Any>()
        } else {
            defaultMap!!.clear()
        }
        defaultMap!!.put("id", SharedPreFerencesTools.getUserId())

        // The key passed to doCommand is the one registered just above, so the registration must
        // come first.
        ZLApplication.getInstance().addCommand("withdrawal_default", WithdrawalDefaultCommand(WithdrawalDefault()))
        ZLApplication.getInstance().doCommand("withdrawal_default")
        // This command is only registered here; it runs from the submit click after subMap is
        // filled.
        ZLApplication.getInstance().addCommand("withdrawal_add", WithdrawalAddCommand(WithdrawalAdd()))
    }

    private fun updateView(dataMap: Map<String, Any>) {
        titleTipTv!!.text = Html.fromHtml("到账银行卡: <font color=\"#5A5A5A\"> " + MapUtil.getString(dataMap, "acount_name") + "  手续费用: " + MapUtil.getString(dataMap, "feelv"))
        // The fetched price becomes the withdrawal ceiling; for example, price 250.5 sets maxPirce
        // to 250.5 and the field to "250.5".
        maxPirce = MapUtil.getDouble(dataMap, "price")
        withdrawalMoneyTv!!.text = "本次最大提现额度: $maxPirce"
        moneyEdt!!.setText("" + maxPirce)
        moneyEdt!!.isEnabled = false
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
    }

    private inner class Click : View.OnClickListener {

        override fun onClick(arg0: View) {
            when (arg0.id) {
                R.id.backBtn -> this@WithdrawalActivity.finish()
                R.id.submmitBtn -> {
                    if (subMap == null) {
                        subMap = HashMap<String, Any>()
                    } else {
                        subMap!!.clear()
                    }
                    // Blank or whitespace-only input falls back to "0", which then fails the range
                    // check below.
                    val moneyStr = if (moneyEdt!!.text.toString().trim { it <= ' ' } != "") moneyEdt!!.text.toString().trim { it <= ' ' } else "0"
                    val price = java.lang.Double.parseDouble(moneyStr)
                    // The amount must be above 0 and no more than maxPirce; an amount equal to
                    // maxPirce passes.
                    if (price <= 0 || price > maxPirce) {
                        ToastView.ToastShow(this@WithdrawalActivity, "提现金额错误", 0)
                        PublicTools.Animshake(moneyEdt)
                        return
                    }
                    // The map was cleared just before these puts, so each request carries only the
                    // current id and price.
                    subMap!!.put("id", SharedPreFerencesTools.getUserId())
                    subMap!!.put("price", price)
                    // The dialog stays up until WithdrawalAdd.onFinish or onError dismisses it.
                    showLoadingDialog("正在提交数据，请稍候...")
                    ZLApplication.getInstance().doCommand("withdrawal_add")
                }
            }
        }

    }

    private inner class WithdrawalDefault : WithdrawalDefaultCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any>? {
            return defaultMap
        }

        /**
         * Only code 1 updates the view; any other code leaves the initial texts and maxPirce at
         * 0.0, and no message is shown.
         */
        override fun onFinish(code: Int, message: String, dataMap: Map<String, Any>) {
            if (code == 1) {
                updateView(dataMap)
            }
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(this@WithdrawalActivity, "获取提现信息失败，请稍后重试", 0)
        }

    }

    private inner class WithdrawalAdd : WithdrawalAddCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any>? {
            return subMap
        }

        override fun onFinish(code: Int, message: String) {
            dismissLoadingDialog()
            // On success the activity closes; otherwise the returned message is shown and the user
            // can submit again.
            if (code == 1) {
                finish()
            } else {
                ToastView.ToastShow(this@WithdrawalActivity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            // An exception dismisses the dialog and shows a fixed message, leaving the activity
            // open.
            dismissLoadingDialog()
            ToastView.ToastShow(this@WithdrawalActivity, "提交异常，请稍后查看提现记录确认结果", 0)
        }

    }

}
