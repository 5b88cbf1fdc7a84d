/*
 * Shows an order summary and lets the user pay for it with Alipay or WeChat, returning RESULT_OK
 * to the caller once payment is confirmed. The OrderBean arrives in the launching intent, and
 * tapping submit fills subMap and runs the "goods_order_pay" command that initData registered.
 * OrderSubmit receives the server's reply and branches on the payment_type stored in subMap. For
 * WeChat it hands the returned fields to WeChatPayUtil, and success arrives later as a
 * "wechat_pay_entry" broadcast. For Alipay it signs an order string, runs PayTask on a worker
 * thread and posts the result to mHandler on the main thread.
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
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.aliPay.AuthResult
import com.vallerix.proj.aliPay.OrderInfoUtil2_0
import com.vallerix.proj.aliPay.PayResult
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.GoodsSubmitOrderCommand
import com.vallerix.proj.bll.core.GoodsSubmitOrderCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView
import com.vallerix.proj.weChatShare.WeChatPayUtil

import java.text.DecimalFormat
import java.util.HashMap

/**
 * 描述：商品下单
 */
class PayActivity : BaseActivity() {

    private var backBtn: Button? = null
    private var title: TextView? = null
    private var alipayLin: RelativeLayout? = null
    private var alipayCheckImg: ImageView? = null
    private var wechatRel: RelativeLayout? = null
    private var wechatCheckImg: ImageView? = null
    private var unionPayRel: RelativeLayout? = null
    private var unionPayCheckImg: ImageView? = null
    private var submmitBtn: Button? = null
    private var goodsNameTv: TextView? = null
    private var goodsPriceTv: TextView? = null
    private var payPriceTv: TextView? = null
    private var logisticsPriceTv: TextView? = null

    /**
     * Read from the "orderBean" intent extra in initData, and used for the displayed name and
     * amount and for the order_id sent on submit.
     */
    private var orderBean: OrderBean? = null
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Request map for the pay command, created on the first submit and then cleared and refilled
     * on each later tap; OrderSubmit.getMap returns it, and onFinish reads payment_type back from
     * it.
     */
    private var subMap: MutableMap<String, Any>? = null
    /**
     * Registered in initData and unregistered in onDestroy, so it is held for the activity's whole
     * lifetime.
     */
    private var receiveBroadCast: ReceiveBroadCast? = null

    /**
     * Always shows two decimals and at least one integer digit, for example 12.5 becomes "12.50"
     * and 0 becomes "0.00".
     */
    private val df = DecimalFormat("######0.00")

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The payload is the map returned by PayTask.payV2, which is posted as msg.obj
                    // in payV2.
                    val resultInfo = msg.obj as Map<String, String>
                    val payResult = PayResult(resultInfo)
                    payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastView.ToastShow(this@PayActivity,"支付成功",Toast.LENGTH_SHORT)
                        val mIntent = Intent()
                        setResult(Activity.RESULT_OK, mIntent)
                        finish()
                    } else {
                        ToastView.ToastShow(this@PayActivity,"支付失败",Toast.LENGTH_SHORT)
                    }
                }
                SDK_AUTH_FLAG -> {
                    // Handles the SDK_AUTH_FLAG message type; unlike the pay branch, it only shows
                    // a toast and leaves the activity open.
                    val authResult = AuthResult(msg.obj as Map<String,String>,true)
                    val resultStatus = authResult.resultStatus
                    // resultStatus 为“9000”且result_code 为“200”时视为授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.resultCode, "200")) {
                        Toast.makeText(this@PayActivity, "授权成功\n" + String.format("authCode:%s", authResult.authCode),
                                Toast.LENGTH_SHORT)
                                .show()
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(this@PayActivity,"授权失败"+String.format("authCode:%s",authResult.authCode),Toast.LENGTH_SHORT)
                                .show()
                    }
                }
                else -> {
                }
            }
        }
    }

    private val count = 1

    /**
     * Order matters: the layout must be set before initView looks up views, and initView must run
     * before initData, because updateView writes into those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay)

        initView()

        initData()

        initMonitor()

    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "订单提交"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        alipayLin = findViewById<View>(R.id.alipayLin) as RelativeLayout
        alipayCheckImg = findViewById<View>(R.id.alipayCheckImg) as ImageView
        wechatRel = findViewById<View>(R.id.wechatRel) as RelativeLayout
        wechatCheckImg = findViewById<View>(R.id.wechatCheckImg) as ImageView
        unionPayRel = findViewById<View>(R.id.unionPayRel) as RelativeLayout
        unionPayCheckImg = findViewById<View>(R.id.unionPayCheckImg) as ImageView
        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button
        goodsNameTv = findViewById<View>(R.id.goodsNameTv) as TextView
        goodsPriceTv = findViewById<View>(R.id.goodsPriceTv) as TextView
        payPriceTv = findViewById<View>(R.id.payPriceTv) as TextView
        logisticsPriceTv = findViewById<View>(R.id.logisticsPriceTv) as TextView
    }

    private fun initData() {
        // Reads the order passed by the caller under the key "orderBean".
        orderBean= intent.extras!!["orderBean"] as OrderBean
        if (orderBean == null) orderBean = OrderBean()
        receiveBroadCast = ReceiveBroadCast()
        val filter = IntentFilter()
        // The action that the WeChat payment callback broadcasts; receiving it is treated as a
        // successful payment.
        filter.addAction("wechat_pay_entry")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver flag is required, and NOT_EXPORTED limits delivery to
            // broadcasts sent from within this app.
            registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiveBroadCast, filter)
        }

        dataMap = HashMap()
        dataMap!!["limit"] = 20000
        dataMap!!["start"] = 0
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        dataMap!!["dotype"] = ""

        updateView()

        // Registers the pay command under the name that the submit handler later passes to
        // doCommand, with OrderSubmit as its callback.
        ZLApplication.getInstance().addCommand(
                "goods_order_pay",
                GoodsSubmitOrderCommand(OrderSubmit())
        )
    }

    private fun initMonitor() {
        // Each view gets its own Click instance; they all dispatch on the view id, so they behave
        // the same.
        backBtn!!.setOnClickListener(Click())
        alipayLin!!.setOnClickListener(Click())
        wechatRel!!.setOnClickListener(Click())
        unionPayRel!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
    }

    private fun updateView() {
        if(orderBean!=null){
            goodsNameTv!!.text= orderBean!!.product_name

            logisticsPriceTv!!.text = "￥"+df.format(0L)
            // A missing order_amount falls back to 0, which displays as "￥0.00"; the goods price,
            // the amount payable and the button text all show the same amount.
            goodsPriceTv!!.text="￥"+df.format(orderBean?.order_amount?:0)
            payPriceTv!!.text="￥"+df.format(orderBean?.order_amount?:0)

            submmitBtn!!.text="确定支付 ￥"+df.format(orderBean?.order_amount?:0)
        }
    }
    //返回、支付方式选择与提交按钮的点击事件
    private inner class Click:View.OnClickListener{
        /**
         * Handles back, selection of one of three payment rows, and submit; the selection is kept
         * only as check-mark visibility, exactly one of which is made visible per tap.
         */
        override fun onClick(v: View) {
            // Hides the soft keyboard before any action.
            PublicTools.closeBoard(this@PayActivity,v)
            when(v.id){
                R.id.backBtn ->{
                    finish()
                }
                R.id.alipayLin ->{
                    alipayCheckImg!!.visibility=View.VISIBLE
                    wechatCheckImg!!.visibility=View.GONE
                    unionPayCheckImg!!.visibility=View.GONE
                }
                R.id.wechatRel ->{
                    alipayCheckImg!!.visibility=View.GONE
                    wechatCheckImg!!.visibility=View.VISIBLE
                    unionPayCheckImg!!.visibility=View.GONE
                }
                R.id.unionPayRel ->{
                    alipayCheckImg!!.visibility=View.GONE
                    wechatCheckImg!!.visibility=View.GONE
                    unionPayCheckImg!!.visibility=View.VISIBLE
                }
                R.id.submmitBtn ->{
                    // Reusing the map keeps the same instance that OrderSubmit.getMap returns,
                    // with stale keys cleared from the previous attempt.
                    if(subMap==null) {
                        subMap= HashMap()
                    }else{
                        subMap!!.clear()
                    }
                    subMap!!["id"] = SharedPreFerencesTools.getUserId()
                    // Falls back to 0 when the order or its id is null.
                    subMap!!["order_id"] = orderBean?.order_id ?:0
                    subMap!!["unpay"] = "true"
                    // 支付宝为2，其余为1（微信）
                    subMap!!["payment_type"] = if (alipayCheckImg!!.visibility==View.VISIBLE) 2 else 1
                    // Runs the command registered in initData; its reply arrives through
                    // OrderSubmit.onStart, onFinish or onError.
                    ZLApplication.getInstance().doCommand("goods_order_pay")
                    //开启一个提示框
                    showLoadingDialog("正在奋力提交订单，请稍候...")

                }
            }

        }

    }



    /**
     * Builds and signs the Alipay order on the device, then starts the payment without blocking
     * the caller; the outcome arrives as an SDK_PAY_FLAG message.
     */
    fun payV2(goodName:String,goodDesc:String,orderId:String,price:Double){
        // Shows a toast and stops when there is no app id, or when neither key is set.
        if (APPID.isEmpty() || (RSA2_PRIVATE.isEmpty() && RSA_PRIVATE.isEmpty())) {
            ToastView.ToastShow(this,"需要配置APPID | RSA_PRIVATE",Toast.LENGTH_SHORT)
            return
        }

        /*
         * 加签过程直接放在客户端完成；
         * 真实App里，privateKey等数据严禁放在客户端，加签过程务必要放在服务端完成。
         */
        val rsa2 = RSA2_PRIVATE.isNotEmpty()
        // RSA2 is chosen whenever RSA2_PRIVATE is non-empty, otherwise RSA; the same flag selects
        // the key and the signing algorithm below, so the two always match.
        val params = OrderInfoUtil2_0.buildOrderParamMap(this,price,orderId,goodName,goodDesc,APPID, rsa2)
        val orderParam = OrderInfoUtil2_0.buildOrderParam(params)

        val privateKey = if (rsa2) RSA2_PRIVATE else RSA_PRIVATE
        // The signature covers the same params map that produced orderParam, so the two must not
        // diverge.
        val sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2)
        val orderInfo = "$orderParam&$sign"

        // PayTask.payV2 blocks until the user finishes in the Alipay UI, so it runs on a new
        // thread rather than on the thread that calls payV2.
        val payRunnable = Runnable {
            val alipay=PayTask(this@PayActivity)
            // The second argument asks the SDK to show its own loading indicator.
            val result = alipay.payV2(orderInfo,true)
            Log.i("msp",result.toString())
            val msg =  Message()
            msg.what= SDK_PAY_FLAG
            msg.obj=result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Callback for the pay command; it supplies the request map and turns the server reply into a
     * WeChat or Alipay payment.
     */
    private inner class OrderSubmit :GoodsSubmitOrderCore{
        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * Returns the live subMap, so the command sees whatever the submit click last put there.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return subMap
        }

        /**
         * A code of 1 counts as success; any other code shows the server's message as a toast.
         */
        override fun onFinish(code: Int, message: String, mapData: Map<String, Any>) {
            //调用完移除圈圈提示框
            dismissLoadingDialog()
            if(code==1){
                // Uses the type chosen at submit time: 1 for any selection other than Alipay,
                // including the union-pay row, leads to WeChat; every other value goes to Alipay.
                if(MapUtil.getInt(subMap!!,"payment_type")==1){
                    val sign = MapUtil.getString(mapData, "sign")
                    val timestamp = MapUtil.getString(mapData, "timestamp")
                    val packageStr=MapUtil.getString(mapData,"package")
                    val noncestr = MapUtil.getString(mapData, "noncestr")
                    val partnerid = MapUtil.getString(mapData, "partnerid")
                    val appid = MapUtil.getString(mapData, "appid")
                    val prepayid = MapUtil.getString(mapData, "prepayid")
                    WeChatPayUtil.weChatPay(this@PayActivity,prepayid,appid,timestamp,packageStr,noncestr,partnerid,sign)
                }else{
                    // For Alipay, the name, description, trade number and amount all come from the
                    // server reply rather than from orderBean.
                    payV2(MapUtil.getString(mapData, "goods_name"), MapUtil.getString(mapData, "desc"),
                            MapUtil.getString(mapData, "out_trade_no"), MapUtil.getDouble(mapData, "order_amount"))
                }
            }else {
                ToastView.ToastShow(this@PayActivity, message, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Also dismisses the dialog, so a failed request does not leave it showing.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@PayActivity, "提交失败，请稍后重试", 0)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initData.
        unregisterReceiver(receiveBroadCast)
    }

    inner class ReceiveBroadCast : BroadcastReceiver() {
        /**
         * Any broadcast matching the filter counts as success, since the intent is not inspected;
         * the activity returns RESULT_OK and closes.
         */
        override fun onReceive(context: Context, mIntent: Intent) {
            Logger.i("Litest","微信支付成功    OrderPayActivity")
            val intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            this@PayActivity.finish()
        }
    }

    /**
     * SDK_PAY_FLAG and SDK_AUTH_FLAG are the message types that mHandler dispatches on.
     */
    companion object {
        private const val SDK_PAY_FLAG = 1
        private const val SDK_AUTH_FLAG = 2
        private const val APPID = "YOUR_ALIPAY_APP_ID"
        private const val RSA2_PRIVATE = ""
        private const val RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY"
    }


}
