/*
 * Shows one order passed in the launching Intent and offers the actions its status allows.
 * onCreate binds the views, reads the OrderBean, fills the views through updateView, registers the
 * confirm and delete commands on ZLApplication, then attaches the click handlers. Button taps open
 * dialogs whose listeners fill dataMap or delMap and run a named command; the callback objects
 * ConfirmOrder and ModelDel hand those maps out through getMap and react to the result code. Child
 * screens report back through onActivityResult, and after a successful command orderMap is
 * refilled and a list command for the order's status is fired. INSTANCE holds the resumed activity
 * until it is destroyed.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.ConfirmOrderCommand
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.core.ConfirmOrderCore
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView
import java.io.Serializable
import java.text.DecimalFormat
import java.util.HashMap

class OrderDetailActivity : BaseActivity() {

    private var title: TextView? = null
    private var backBtn: Button? = null

    private var nameTv: TextView? = null
    private var phoneTv: TextView? = null
    private var addressTv: TextView? = null

    private var companyNameTv: TextView? = null
    private var orderImg: ImageView? = null
    private var orderStatusTv: TextView? = null
    private var orderNameTv: TextView? = null
    private var orderCountTv: TextView? = null
    private var orderSpecTv: TextView? = null
    private var orderOtherTv: TextView? = null
    private var orderPriceTv: TextView? = null
    private var priceTv: TextView? = null

    private var leftBtn: Button? = null
    private var rightBtn: Button? = null

    private var orderNoTv: TextView? = null
    private var orderDateTv: TextView? = null
    private var bottomBtn: Button? = null

    /**
     * Always two decimals, and '#' adds no padding: 12.5 formats as "12.50" and 3 as "3.00".
     */
    private val df = DecimalFormat("######0.00")
    /**
     * Set once in initData from the Intent extra "orderBean"; the click handler and both callbacks
     * dereference it with !!, so they rely on initData having run.
     */
    internal var orderBean: OrderBean? = null
    /**
     * Image options for the product picture: disk cache on and corners rounded to a 10 pixel
     * radius; build() is called at each display.
     */
    private var builder: DisplayImageOptions.Builder? = null

    /**
     * Request parameters for "confirm_order_detail": OrderConfirmListener refills it, and
     * ConfirmOrder.getMap returns it.
     */
    internal var dataMap: MutableMap<String, Any?>? = null

    /**
     * Rebuilt with the user id and an order status before each list command (order_un_pay,
     * order_unreceive, order_un_evaluation) is fired.
     */
    private var orderMap: MutableMap<String, Any?>? = null
    /**
     * Request parameters for "order_detail_del": both delete listeners refill it, and
     * ModelDel.getMap returns it.
     */
    internal var delMap: MutableMap<String, Any?>? = null

    override
    /**
     * 创建界面
     */
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        // Order matters: views must be bound before initData calls updateView, and the listeners
        // are attached last, after orderBean is set, because Click dereferences it.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.text = "订单详情"

        backBtn = findViewById(R.id.backBtn) as Button

        nameTv = findViewById(R.id.nameTv) as TextView
        phoneTv = findViewById(R.id.phoneTv) as TextView
        addressTv = findViewById(R.id.addressTv) as TextView
        companyNameTv = findViewById(R.id.companyNameTv) as TextView
        orderImg = findViewById(R.id.orderImg) as ImageView
        orderStatusTv = findViewById(R.id.orderStatusTv) as TextView
        orderNameTv = findViewById(R.id.orderNameTv) as TextView
        orderCountTv = findViewById(R.id.orderCountTv) as TextView
        orderSpecTv = findViewById(R.id.orderSpecTv) as TextView
        orderOtherTv = findViewById(R.id.orderOtherTv) as TextView
        orderPriceTv = findViewById(R.id.orderPriceTv) as TextView
        priceTv = findViewById(R.id.priceTv) as TextView

        leftBtn = findViewById(R.id.leftBtn) as Button
        rightBtn = findViewById(R.id.rightBtn) as Button

        orderNoTv = findViewById(R.id.orderNoTv) as TextView
        orderDateTv = findViewById(R.id.orderDateTv) as TextView

        bottomBtn = findViewById(R.id.bottomBtn) as Button
    }

    private fun initData() {
        // The activity needs an "orderBean" extra: with no extras the !! throws, and a missing or
        // non-OrderBean value fails the cast.
        val extras = intent.extras
        orderBean = extras!!.get("orderBean") as OrderBean
        builder = DisplayImageOptions.Builder()
                .cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(10))
        if (dataMap == null) {
            dataMap = HashMap<String, Any?>()
        } else {
            dataMap!!.clear()
        }
        updateView()
        // The names registered here are the ones the dialog listeners pass to doCommand; each
        // creation registers fresh callback objects bound to this instance.
        ZLApplication.getInstance().addCommand("confirm_order_detail", ConfirmOrderCommand(ConfirmOrder()))
        ZLApplication.getInstance().addCommand("order_detail_del", ModelListDelCommand(ModelDel()))
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // A new Click instance is attached to each button; Click branches on the view id and the
        // current order status.
        leftBtn!!.setOnClickListener(Click())
        rightBtn!!.setOnClickListener(Click())
        bottomBtn!!.setOnClickListener(Click())
    }

    /**
     * Fills every view from orderBean and chooses the status label and which of the three action
     * buttons show. A null orderBean leaves the layout untouched, while a null addressBean throws
     * at the !!.
     */
    private fun updateView() {
        val order = orderBean
        if (order != null) {
            val address = order.addressBean
            nameTv!!.text = address!!.name
            phoneTv!!.text = address.mobile
            // Area name and street address are joined with no separator.
            val addressStr = address!!.areaName + address.address
            addressTv!!.text = addressStr

            val price = order.goods_amount
            companyNameTv!!.text = order.store_name
            orderNameTv!!.text = order.product_name
            // Unit price times count: goods_amount 12.5 and goods_count 2 give "￥12.50*2".
            orderCountTv!!.text = "￥" + df.format(price) + "*" + order.goods_count
            val specStr = order.product_spec
            // A spec equal to the literal text "null" is shown as an empty value.
            orderSpecTv!!.text = "规格: " + (if (specStr == "null") "" else specStr)
            orderOtherTv!!.text = "其他: 无"
            // The freight part is appended only for a non-zero fee: price 12.5 and fee 8.0 give
            // "货品价格: 12.50   运费: 8.0", since the fee is not passed through df.
            if (order.transportationFee != 0.0) {
                orderPriceTv!!.text = "货品价格: " + df.format(price) + "   运费: " + order.transportationFee
            } else {
                orderPriceTv!!.text = "货品价格: " + df.format(price)
            }
            priceTv!!.text = "总价: " + df.format(order.order_amount)
            // order_create_time must be non-null and parse as a Long, or this throws; DateUtil
            // renders it with the yyyy-MM-dd pattern.
            orderDateTv!!.text = "下单时间: " + DateUtil.LongToString(order.order_create_time!!.toLong(),
                    "yyyy-MM-dd")
            orderNoTv!!.text = "订单编号: " + order.order_sn
            // The image loads only when img_url is neither empty nor the text "null", and its path
            // is appended to NetConfig.RES_ROOT.
            if (order.img_url != "") {
                if (order.img_url != "null") {
                    ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + order.img_url, orderImg!!, builder!!.build())
                }
            }
            // Status 1 (awaiting payment) shows cancel and pay. Status 2 (awaiting shipment) shows
            // only the bottom refund button. Status 3 (awaiting receipt) shows logistics, confirm
            // receipt and refund. Status 4 shows delete, plus review unless is_commented is 1.
            // Statuses 5 (refunded) and 6 (awaiting refund) hide all three. Any other status keeps
            // the layout defaults.
            if (order.orderStatus == 1) {
                orderStatusTv!!.text = "待付款"

                leftBtn!!.text = "取消订单"
                rightBtn!!.text = "付款"

                leftBtn!!.visibility = View.VISIBLE
                rightBtn!!.visibility = View.VISIBLE
                bottomBtn!!.visibility = View.GONE
            } else if (order.orderStatus == 2) {
                orderStatusTv!!.text = "待发货"

                leftBtn!!.text = "查看物流"
                rightBtn!!.text = "确认收货"

                leftBtn!!.visibility = View.GONE
                rightBtn!!.visibility = View.GONE
                bottomBtn!!.visibility = View.VISIBLE
            } else if (order.orderStatus == 3 || order.orderStatus == 2) {
                orderStatusTv!!.text = "待收货"

                leftBtn!!.text = "查看物流"
                rightBtn!!.text = "确认收货"

                leftBtn!!.visibility = View.VISIBLE
                rightBtn!!.visibility = View.VISIBLE
                bottomBtn!!.visibility = View.VISIBLE
            } else if (order.orderStatus == 4) {
                if (order.is_commented == 1) {
                    orderStatusTv!!.text = "已评价"

                    leftBtn!!.text = "删除订单"
                    rightBtn!!.text = "评价"

                    leftBtn!!.visibility = View.VISIBLE
                    rightBtn!!.visibility = View.GONE
                    bottomBtn!!.visibility = View.GONE
                } else {
                    orderStatusTv!!.text = "待评价"

                    leftBtn!!.text = "删除订单"
                    rightBtn!!.text = "评价"

                    leftBtn!!.visibility = View.VISIBLE
                    rightBtn!!.visibility = View.VISIBLE
                    bottomBtn!!.visibility = View.GONE
                }
            } else if (order.orderStatus == 5) {
                orderStatusTv!!.text = "已退款"

                leftBtn!!.text = "删除订单"
                rightBtn!!.text = "评价"

                leftBtn!!.visibility = View.GONE
                rightBtn!!.visibility = View.GONE
                bottomBtn!!.visibility = View.GONE
            } else if (order.orderStatus == 6) {
                orderStatusTv!!.text = "待退款"

                leftBtn!!.text = "删除订单"
                rightBtn!!.text = "评价"

                leftBtn!!.visibility = View.GONE
                rightBtn!!.visibility = View.GONE
                bottomBtn!!.visibility = View.GONE
            }
        }
    }

    /**
     * Only RESULT_OK results act. Request 1009 comes from both PayActivity (status 1) and
     * ReleaseEvaluationActivity (status 4), so the current status picks the refresh: status 1
     * fires "order_un_pay" with status 1, and any other status fires "order_un_evaluation" with
     * status 4.
     */
    override
    /**
     * 接收回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1009 && orderBean?.orderStatus == 1) {
                if (orderMap == null) {
                    orderMap = HashMap<String, Any?>()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!.put("id", SharedPreFerencesTools.getUserId())
                orderMap!!.put("status", 1)
                ZLApplication.getInstance().doCommand("order_un_pay")
            } else if (requestCode == 1009) {
                if (orderMap == null) {
                    orderMap = HashMap<String, Any?>()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!.put("id", SharedPreFerencesTools.getUserId())
                orderMap!!.put("status", 4)
                ZLApplication.getInstance().doCommand("order_un_evaluation")
            } else if (requestCode == 1010) {
                // 申请退款
                ZLApplication.getInstance().doCommand("order_refund")
                // After a refund request this screen returns RESULT_OK with an empty Intent to its
                // caller and closes.
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Clears INSTANCE whatever instance it holds, so the static field does not keep a
        // destroyed activity.
        super.onDestroy()
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Set only when empty, so a later resume of another OrderDetailActivity does not replace
        // an existing reference.
        if (INSTANCE == null) {
            INSTANCE = this
        }
    }

    /**
     * Left button: status 1 asks to cancel and status 4 asks to delete, both through
     * OrderDeleteListener; status 3 opens LogisticsActivity; status 5 asks to delete through
     * OrderDeleteAgainListener. Right button: status 1 opens PayActivity and status 4 opens
     * ReleaseEvaluationActivity, both with request 1009; status 3 asks to confirm receipt through
     * OrderConfirmListener. The bottom button opens OrderRefundActivity with request 1010 for any
     * status. Other combinations do nothing.
     */
    inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            Logger.i("Litest", "按钮点击事件")
            val bean = orderBean
            val status = bean!!.orderStatus
            when (v.id) {
                R.id.leftBtn -> if (bean!!.orderStatus == 1) {
                    val dialog = ReviewDialog.getTwoBtnDialog(this@OrderDetailActivity, "提示",
                            this@OrderDetailActivity.resources.getString(R.string.order_tip_cancel_order))
                    // The dialog's button with id ok gets the listener, which sends the request
                    // and then dismisses the dialog.
                    val okBtn = dialog.findViewById(R.id.ok) as Button
                    okBtn.setOnClickListener(OrderDeleteListener(this@OrderDetailActivity, dialog!!))
                    dialog.show()
                } else if (bean!!.orderStatus == 3) {
                    val intent_log = Intent().setClass(this@OrderDetailActivity, LogisticsActivity::class.java)
                    // The bean travels to child screens as a Serializable extra under the same
                    // "orderBean" key this activity reads.
                    intent_log.putExtra("orderBean", bean!! as Serializable)
                    startActivity(intent_log)
                } else if (bean!!.orderStatus == 4) {
                    val dialog = ReviewDialog.getTwoBtnDialog(this@OrderDetailActivity, "提示",
                            this@OrderDetailActivity.resources.getString(R.string.order_tip_del))
                    val okBtn = dialog.findViewById(R.id.ok) as Button
                    okBtn.setOnClickListener(OrderDeleteListener(this@OrderDetailActivity, dialog!!))
                    dialog.show()
                } else if (bean!!.orderStatus == 5) {
                    val dialog = ReviewDialog.getTwoBtnDialog(this@OrderDetailActivity, "提示",
                            this@OrderDetailActivity.resources.getString(R.string.order_tip_del))
                    val okBtn = dialog.findViewById(R.id.ok) as Button
                    okBtn.setOnClickListener(OrderDeleteAgainListener(this@OrderDetailActivity, dialog!!))
                    dialog.show()
                }
                R.id.rightBtn -> if (bean!!.orderStatus == 1) {
                    val intent = Intent().setClass(this@OrderDetailActivity, PayActivity::class.java)
                    intent.putExtra("orderBean", bean!! as Serializable)
                    // The outcome returns to onActivityResult under 1009, where the
                    // still-unchanged status 1 selects the unpaid-list refresh.
                    startActivityForResult(intent, 1009)
                } else if (bean!!.orderStatus == 3) {
                    val dialog = ReviewDialog.getTwoBtnDialog(this@OrderDetailActivity, "提示",
                            this@OrderDetailActivity.resources.getString(R.string.order_tip_confirm))
                    val okBtn = dialog.findViewById(R.id.ok) as Button
                    okBtn.setOnClickListener(OrderConfirmListener(this@OrderDetailActivity, dialog!!))
                    dialog.show()
                } else if (bean!!.orderStatus == 4) {
                    val intent = Intent().setClass(this@OrderDetailActivity, ReleaseEvaluationActivity::class.java)
                    intent.putExtra("orderBean", bean!! as Serializable)
                    startActivityForResult(intent, 1009)
                } else if (bean!!.orderStatus == 5) {

                }
                R.id.bottomBtn -> {
                    val intent_refund = Intent().setClass(this@OrderDetailActivity, OrderRefundActivity::class.java)
                    intent_refund.putExtra("orderBean", bean!! as Serializable)
                    startActivityForResult(intent_refund, 1010)
                }
            }
        }
    }

    /**
     * Callback for the confirm-receipt command: getMap supplies dataMap as the request, and
     * onStart does nothing.
     */
    private inner class ConfirmOrder : ConfirmOrderCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any?>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String) {
            // Code 1 counts as success. OrderActivity.INSTANCE, when set, is switched to tab 3
            // before and after the refresh, and orderMap carries status 3 for both list commands.
            // Any other code shows the server message as a toast.
            if (code == 1) {
                //获取instance
                if (OrderActivity.INSTANCE != null) {
                    OrderActivity.INSTANCE!!.setSelectTab(3)
                }
                if (orderMap == null) {
                    orderMap = HashMap<String, Any?>()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!.put("id", SharedPreFerencesTools.getUserId())
                orderMap!!.put("status", 3)
                ZLApplication.getInstance().doCommand("order_unreceive")
                ZLApplication.getInstance().doCommand("order_un_evaluation")
                if (OrderActivity.INSTANCE != null) {
                    OrderActivity.INSTANCE!!.setViewPagerItem(3)
                }
            } else {
                ToastView.ToastShow(this@OrderDetailActivity, message, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Any exception only shows a retry toast; no field changes.
         */
        override fun onError(e: Exception) {
            ToastView.ToastShow(this@OrderDetailActivity, "确认收货失败，请重试", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Callback for the cancel and delete command, with getMap supplying delMap. On code 1,
     * orderMap gets the user id and the current status, and the list command for that status runs:
     * 1 order_un_pay, 3 order_unreceive, 4 order_un_evaluation, 5 order_refund, and none for other
     * statuses. This screen stays open either way.
     */
    private inner class ModelDel : ModelListDelCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any?>? {
            return delMap
        }

        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                if (orderMap == null) {
                    orderMap = HashMap<String, Any?>()
                } else {
                    orderMap!!.clear()
                }
                orderMap!!.put("id", SharedPreFerencesTools.getUserId())
                // orderStatus must be non-null here, or the !! throws before any list command
                // runs.
                orderMap!!.put("status", orderBean!!.orderStatus!!)
                val bean = orderBean
                if (bean!!.orderStatus == 1) {
                    ZLApplication.getInstance().doCommand("order_un_pay")
                } else if (bean!!.orderStatus == 3) {
                    ZLApplication.getInstance().doCommand("order_unreceive")
                } else if (bean!!.orderStatus == 4) {
                    ZLApplication.getInstance().doCommand("order_un_evaluation")
                } else if (bean!!.orderStatus == 5) {
                    ZLApplication.getInstance().doCommand("order_refund")
                }
            } else {
                ToastView.ToastShow(this@OrderDetailActivity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            // A duration of 0 is the value of Toast.LENGTH_SHORT.
            ToastView.ToastShow(this@OrderDetailActivity, "删除失败，请检查网络连接!", 0)
        }
    }

    companion object {
        /**
         * Assigned in onResume and cleared in onDestroy; null before the first resume.
         */
        var INSTANCE: OrderDetailActivity? = null
    }
}
