/*
 * Lets a logged-in user pick a VIP package and pay for it with Alipay or WeChat. Loading the
 * packages and placing the recharge order go through commands registered on ZLApplication; their
 * callback classes read typeMap and rechargeMap and write back into the list, adapter and labels.
 * A placed order starts Alipay on a worker thread, with the result returning through mHandler, or
 * starts WeChat, whose success arrives as a broadcast. Both paths end in onPaySuccess.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.aliPay.OrderInfoUtil2_0
import com.vallerix.proj.aliPay.PayResult
import com.vallerix.proj.bean.VipTypeBean
import com.vallerix.proj.bll.command.Command
import com.vallerix.proj.bll.command.detail.VipRechargeCommand
import com.vallerix.proj.bll.command.detail.VipTypeCommand
import com.vallerix.proj.bll.core.VipRechargeCore
import com.vallerix.proj.bll.core.VipTypeCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView
import com.vallerix.proj.weChatShare.WeChatPayUtil

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * 描述：开通VIP（选择VIP套餐，支付宝/微信支付；查看充值记录、查看记录）
 */
class VipActivity : BaseActivity() {

    private var backBtn: Button? = null
    private var title: TextView? = null
    private var vipStateTv: TextView? = null
    private var vipListView: ListView? = null
    private var textViewTip: TextView? = null
    private var alipayRel: RelativeLayout? = null
    private var alipayCheckImg: ImageView? = null
    private var wechatRel: RelativeLayout? = null
    private var wechatCheckImg: ImageView? = null
    private var rechargeRecordTv: TextView? = null
    private var viewRecordTv: TextView? = null
    private var submmitBtn: Button? = null

    /**
     * Owned by the activity and refilled in VipType.onFinish; the adapter and the submit label
     * read it directly.
     */
    private var vipTypeList: MutableList<VipTypeBean>? = null
    private var adapter: VipTypeAdapter? = null
    // 选中的套餐位置，-1为未选
    private var selectPos = -1
    /**
     * Built once in initData with the user id and reused for every package list request.
     */
    private var typeMap: MutableMap<String, Any>? = null
    /**
     * Reused on each submit, and read again after the order succeeds to decide which payment SDK
     * to start.
     */
    private var rechargeMap: MutableMap<String, Any>? = null
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private var receiveBroadCast: ReceiveBroadCast? = null

    private val df = DecimalFormat("######0.00")

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // msg.obj is the map returned by PayTask.payV2, set in payRunnable.
                    val payResult = PayResult(msg.obj as Map<String, String>?)
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        onPaySuccess()
                    } else {
                        ToastView.ToastShow(this@VipActivity, "支付失败", Toast.LENGTH_SHORT)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        initView()
        initData()
        initMonitor()
    }

    override fun onResume() {
        super.onResume()
        // The state is refreshed on each return to the screen, so changes saved elsewhere, for
        // example after logging in, are shown.
        updateVipState()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "开通VIP"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        vipStateTv = findViewById<View>(R.id.vipStateTv) as TextView
        vipListView = findViewById<View>(R.id.vipListView) as ListView
        textViewTip = findViewById<View>(R.id.textViewTip) as TextView
        alipayRel = findViewById<View>(R.id.alipayRel) as RelativeLayout
        alipayCheckImg = findViewById<View>(R.id.alipayCheckImg) as ImageView
        wechatRel = findViewById<View>(R.id.wechatRel) as RelativeLayout
        wechatCheckImg = findViewById<View>(R.id.wechatCheckImg) as ImageView
        rechargeRecordTv = findViewById<View>(R.id.rechargeRecordTv) as TextView
        viewRecordTv = findViewById<View>(R.id.viewRecordTv) as TextView
        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button
    }

    private fun initData() {
        vipTypeList = ArrayList()
        adapter = VipTypeAdapter()
        vipListView!!.adapter = adapter

        receiveBroadCast = ReceiveBroadCast()
        val filter = IntentFilter()
        // Any broadcast with this action counts as a completed WeChat payment; its contents are
        // not checked.
        filter.addAction("wechat_pay_entry")
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiveBroadCast, filter)
        }

        typeMap = HashMap()
        typeMap!!["id"] = SharedPreFerencesTools.getUserId()

        // Both callbacks are registered before the first doCommand, so the list request can
        // already report back here.
        ZLApplication.getInstance().addCommand(Command.VIP_TYPE, VipTypeCommand(VipType()))
        ZLApplication.getInstance().addCommand(Command.VIP_RECHARGE, VipRechargeCommand(VipRecharge()))

        showLoadingDialog("正在加载数据,请稍候...")
        // The loading dialog is dismissed by VipType.onFinish or onError.
        ZLApplication.getInstance().doCommand(Command.VIP_TYPE)
        updateSubmitText()
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        alipayRel!!.setOnClickListener(Click())
        wechatRel!!.setOnClickListener(Click())
        rechargeRecordTv!!.setOnClickListener(Click())
        viewRecordTv!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
        // A tap stores the position, redraws the check marks and puts the package price on the
        // submit button.
        vipListView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            selectPos = position
            adapter!!.notifyDataSetChanged()
            updateSubmitText()
        }
    }

    /**
     * VIP状态：来自登录/个人信息接口保存的 isVip 与剩余查看次数
     */
    private fun updateVipState() {
        // Only the value 1 counts as VIP; any other value shows the not-a-member text.
        if (SharedPreFerencesTools.getIsVip() == 1) {
            vipStateTv!!.text = "您已是VIP会员，剩余查看次数：" + SharedPreFerencesTools.getRemainQueryVip() + "次"
        } else {
            vipStateTv!!.text = "您还不是VIP会员，开通后可查看发布者的联系方式"
        }
    }

    private fun updateSubmitText() {
        val list = vipTypeList
        // The check covers both -1 and an index left over from a longer earlier list, and either
        // one falls back to the plain label.
        if (list != null && selectPos >= 0 && selectPos < list.size) {
            submmitBtn!!.text = "立即开通 ￥" + df.format(list[selectPos].price)
        } else {
            submmitBtn!!.text = "立即开通"
        }
    }

    private fun openRecord(titleStr: String, query: String?) {
        val intent = Intent().setClass(this@VipActivity, BillRecordActivity::class.java)
        intent.putExtra("title", titleStr)
        // 带 query 时为查看记录，不带时为充值记录
        if (query != null) {
            intent.putExtra("query", query)
        }
        startActivity(intent)
    }

    //返回、支付方式选择、记录与提交按钮的点击事件
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@VipActivity, v)
            // 除返回与支付方式选择外都需要登录
            if (v.id != R.id.backBtn && v.id != R.id.alipayRel && v.id != R.id.wechatRel && SharedPreFerencesTools.getUserId() == 0) {
                val intent = Intent().setClass(this@VipActivity, LoginActivity::class.java)
                startActivity(intent)
                return
            }
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.alipayRel -> {
                    // The chosen payment method is kept only as which check image is visible, and
                    // submit reads it from there.
                    alipayCheckImg!!.visibility = View.VISIBLE
                    wechatCheckImg!!.visibility = View.GONE
                }
                R.id.wechatRel -> {
                    alipayCheckImg!!.visibility = View.GONE
                    wechatCheckImg!!.visibility = View.VISIBLE
                }
                R.id.rechargeRecordTv -> openRecord("充值记录", null)
                // The query value "vip" switches BillRecordActivity to the view record list.
                R.id.viewRecordTv -> openRecord("查看记录", "vip")
                R.id.submmitBtn -> {
                    val list = vipTypeList
                    // Submitting needs a valid selection; a list that is empty or reloaded after
                    // the selection was reset stops here.
                    if (list == null || selectPos < 0 || selectPos >= list.size) {
                        ToastView.ToastShow(this@VipActivity, "请选择VIP套餐", Toast.LENGTH_SHORT)
                        return
                    }
                    if (rechargeMap == null) {
                        rechargeMap = HashMap()
                    } else {
                        rechargeMap!!.clear()
                    }
                    rechargeMap!!["id"] = SharedPreFerencesTools.getUserId()
                    rechargeMap!!["vip_id"] = list[selectPos].id
                    // 支付宝为2，微信为1
                    rechargeMap!!["payment_type"] = if (alipayCheckImg!!.visibility == View.VISIBLE) 2 else 1
                    showLoadingDialog("正在提交订单，请稍候...")
                    // The dialog is dismissed by VipRecharge.onFinish or onError.
                    ZLApplication.getInstance().doCommand(Command.VIP_RECHARGE)
                }
            }
        }
    }

    /**
     * 支付宝支付（与商品支付相同的方式）
     */
    fun payV2(goodName: String, goodDesc: String, orderId: String, price: Double) {
        // Alipay cannot start without an app id and at least one signing key; without them it
        // shows a toast and returns.
        if (APPID.isEmpty() || (RSA2_PRIVATE.isEmpty() && RSA_PRIVATE.isEmpty())) {
            ToastView.ToastShow(this, "需要配置APPID | RSA_PRIVATE", Toast.LENGTH_SHORT)
            return
        }
        // The RSA2 key is used whenever it is non-empty; otherwise the RSA key signs the order.
        val rsa2 = RSA2_PRIVATE.isNotEmpty()
        val params = OrderInfoUtil2_0.buildOrderParamMap(this, price, orderId, goodName, goodDesc, APPID, rsa2)
        val orderParam = OrderInfoUtil2_0.buildOrderParam(params)
        val privateKey = if (rsa2) RSA2_PRIVATE else RSA_PRIVATE
        val sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2)
        // The order string the SDK receives is the encoded parameters followed by the signature,
        // joined with "&".
        val orderInfo = "$orderParam&$sign"

        // PayTask.payV2 blocks until the Alipay flow ends, so it runs off the main thread and
        // posts the result to mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(this@VipActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        Thread(payRunnable).start()
    }

    /**
     * Reached from a 9000 Alipay status or from the WeChat broadcast; it returns RESULT_OK and
     * closes the screen.
     */
    private fun onPaySuccess() {
        ToastView.ToastShow(this@VipActivity, "支付成功", Toast.LENGTH_SHORT)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /** VIP套餐列表 */
    private inner class VipType : VipTypeCore {
        override fun getMap(): MutableMap<String, Any>? {
            return typeMap
        }

        override fun onStart(map: Map<String, Any>?) {
        }

        override fun onError(e: Exception?) {
            dismissLoadingDialog()
            // A failed request shows the empty-list tip, and the previously loaded packages stay
            // listed.
            textViewTip!!.visibility = View.VISIBLE
        }

        override fun onFinish(code: Int, message: String?, datas: List<VipTypeBean>?) {
            dismissLoadingDialog()
            // The list is cleared first, so a failure empties it. A success with null data also
            // empties it, without a toast.
            vipTypeList!!.clear()
            if (code == 1 && datas != null) {
                vipTypeList!!.addAll(datas)
            } else if (code != 1) {
                ToastView.ToastShow(this@VipActivity, message, Toast.LENGTH_SHORT)
            }
            // 只有一个套餐时默认选中
            selectPos = if (vipTypeList!!.size == 1) 0 else -1
            // A list with more than one package resets the selection to -1, so an old index is
            // never kept.
            adapter!!.notifyDataSetChanged()
            textViewTip!!.visibility = if (vipTypeList!!.isEmpty()) View.VISIBLE else View.GONE
            updateSubmitText()
        }
    }

    /** VIP充值下单，成功后按支付方式调起支付 */
    private inner class VipRecharge : VipRechargeCore {
        override fun getMap(): MutableMap<String, Any>? {
            return rechargeMap
        }

        override fun onStart(map: Map<String, Any>?) {
        }

        override fun onError(e: Exception?) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@VipActivity, "提交失败，请稍后重试", Toast.LENGTH_SHORT)
        }

        override fun onFinish(code: Int, message: String?, value: Map<String, Any>?) {
            dismissLoadingDialog()
            // A failure code or a missing body shows the server message and starts no payment.
            if (code != 1 || value == null) {
                ToastView.ToastShow(this@VipActivity, message, Toast.LENGTH_SHORT)
                return
            }
            Logger.i("Litest", "VIP充值下单成功    " + value.toString())
            // 1 is WeChat, as set on submit: the prepay fields come from the response. Any other
            // value starts Alipay with the order number and amount from the response.
            if (MapUtil.getInt(rechargeMap!!, "payment_type") == 1) {
                val sign = MapUtil.getString(value, "sign")
                val timestamp = MapUtil.getString(value, "timestamp")
                val packageStr = MapUtil.getString(value, "package")
                val noncestr = MapUtil.getString(value, "noncestr")
                val partnerid = MapUtil.getString(value, "partnerid")
                val appid = MapUtil.getString(value, "appid")
                val prepayid = MapUtil.getString(value, "prepayid")
                WeChatPayUtil.weChatPay(this@VipActivity, prepayid, appid, timestamp, packageStr, noncestr, partnerid, sign)
            } else {
                payV2(MapUtil.getString(value, "goods_name") ?: "", MapUtil.getString(value, "desc") ?: "",
                        MapUtil.getString(value, "out_trade_no") ?: "", MapUtil.getDouble(value, "order_amount"))
            }
        }
    }

    private inner class VipTypeAdapter : BaseAdapter() {

        override fun getCount(): Int {
            // Reports 0 rows while the list is null.
            return vipTypeList?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            return vipTypeList!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused, and every field is set again, so no value from its old
            // position remains.
            val view = convertView ?: LayoutInflater.from(this@VipActivity).inflate(R.layout.adapter_vip_type, parent, false)
            val bean = vipTypeList!![position]
            (view.findViewById<View>(R.id.vipNameTv) as TextView).text = bean.name ?: ""
            (view.findViewById<View>(R.id.vipCountTv) as TextView).text = "可查看联系方式" + (bean.count ?: 0) + "次"
            (view.findViewById<View>(R.id.vipPriceTv) as TextView).text = "￥" + df.format(bean.price)
            // INVISIBLE keeps the check mark's space, so rows keep the same layout whether or not
            // they are selected.
            view.findViewById<View>(R.id.vipCheckImg).visibility = if (position == selectPos) View.VISIBLE else View.INVISIBLE
            return view
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiveBroadCast != null) {
            // Matches the registration in initData, so the receiver does not outlive the activity.
            unregisterReceiver(receiveBroadCast)
        }
    }

    inner class ReceiveBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, mIntent: Intent) {
            Logger.i("Litest", "微信支付成功    VipActivity")
            // Any matching broadcast finishes the screen as paid; the intent's extras are not
            // read.
            onPaySuccess()
        }
    }

    companion object {
        /**
         * Message code that mHandler handles as an Alipay result.
         */
        private const val SDK_PAY_FLAG = 1
        private const val APPID = "YOUR_ALIPAY_APP_ID"
        private const val RSA2_PRIVATE = ""
        private const val RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY"
    }
}
