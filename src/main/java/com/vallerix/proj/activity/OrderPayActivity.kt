// Replacement for the missing order screen that goods detail opens, rebuilt from its callers.
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.AddressBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bean.GoodsSizeBean
import com.vallerix.proj.bean.GoodsSpecBean
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.Command
import com.vallerix.proj.bll.command.detail.GoodsSubmitOrderCommand
import com.vallerix.proj.bll.core.GoodsSubmitOrderCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.text.DecimalFormat
import java.util.HashMap

/**
 * 描述：确认订单（商品、规格尺码、数量、收货地址），提交后转到支付页面
 */
class OrderPayActivity : BaseActivity() {

    private var backBtn: Button? = null
    private var title: TextView? = null
    private var addressLin: LinearLayout? = null //收货地址
    private var nameTv: TextView? = null
    private var phoneTv: TextView? = null
    private var addressTv: TextView? = null
    private var goodsNameTv: TextView? = null
    private var specTv: TextView? = null //规格、尺码
    private var priceTv: TextView? = null
    private var countTv: TextView? = null
    private var submmitBtn: Button? = null

    private var goodsBean: GoodsBean? = null
    private var specBean: GoodsSpecBean? = null //选中的规格
    private var sizeBean: GoodsSizeBean? = null //选中的尺码
    private var addressBean: AddressBean? = null //选中的收货地址
    /**
     * Rebuilt on each submit and handed to the command through OrderSubmit.getMap, so it must hold
     * the current values before doCommand runs.
     */
    private var subMap: MutableMap<String, Any>? = null //下单请求条件

    /**
     * Always shows two decimals, for example 12.5 as "12.50" and 3 as "3.00".
     */
    private val df = DecimalFormat("######0.00")

    /**
     * The screen orders exactly one item; the same value is shown and submitted as goods_count.
     */
    private val count = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_pay)

        initView()

        initData()

        initMonitor()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "确认订单"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        addressLin = findViewById<View>(R.id.addressLin) as LinearLayout
        nameTv = findViewById<View>(R.id.nameTv) as TextView
        phoneTv = findViewById<View>(R.id.phoneTv) as TextView
        addressTv = findViewById<View>(R.id.addressTv) as TextView
        goodsNameTv = findViewById<View>(R.id.goodsNameTv) as TextView
        specTv = findViewById<View>(R.id.specTv) as TextView
        priceTv = findViewById<View>(R.id.priceTv) as TextView
        countTv = findViewById<View>(R.id.countTv) as TextView
        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button
    }

    private fun initData() {
        // A missing extra becomes an empty GoodsBean, so the !! accesses below do not throw.
        goodsBean = intent.getSerializableExtra("goodsBean") as GoodsBean?
        if (goodsBean == null) goodsBean = GoodsBean()
        // 商品详情页只在规格、尺码的 isSeclect 上记下用户的选择
        specBean = goodsBean!!.specList?.firstOrNull { it.isSeclect == true }
        // The first entry flagged as selected is used; when none is flagged, the value stays null
        // and 0 is submitted for it.
        sizeBean = goodsBean!!.sizeList?.firstOrNull { it.isSeclect == true }

        goodsNameTv!!.text = goodsBean!!.goods_name
        val spec = ArrayList<String>()
        if (specBean != null) spec.add(specBean!!.desc ?: "")
        // For example, desc "Red" with size title "Size" and value "XL" shows "Red Size:XL".
        if (sizeBean != null) spec.add((sizeBean!!.title ?: "") + ":" + (sizeBean!!.value ?: ""))
        specTv!!.text = spec.joinToString(" ")
        // The selected spec's price takes precedence; without a selected spec, the goods price is
        // shown.
        priceTv!!.text = "￥ " + df.format(specBean?.price ?: goodsBean!!.price)
        countTv!!.text = "x$count"

        // Registers this screen's callback under GOODS_SUBMIT_ORDER, so a later doCommand for that
        // command reads this instance's subMap and reports back here.
        ZLApplication.getInstance().addCommand(Command.GOODS_SUBMIT_ORDER,
                GoodsSubmitOrderCommand(OrderSubmit()))
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        addressLin!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // 地址列表（选择模式）返回选中的地址
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK && mIntent != null) {
            addressBean = mIntent.getSerializableExtra("addressBean") as AddressBean?
            if (addressBean != null) {
                nameTv!!.text = addressBean!!.name
                phoneTv!!.text = addressBean!!.mobile
                // A null area name is dropped, and the street address is appended directly after
                // it with no separator.
                addressTv!!.text = (addressBean!!.areaName ?: "") + addressBean!!.address
            }
        }
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Hides the soft keyboard before any click is handled.
            PublicTools.closeBoard(this@OrderPayActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.addressLin -> {
                    val intent = Intent().setClass(this@OrderPayActivity, AddressListActivity::class.java)
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, 1011)
                }
                R.id.submmitBtn -> {
                    // Submitting requires a chosen address; addressBean is set only by a
                    // successful return from the address list.
                    if (addressBean == null) {
                        ToastView.ToastShow(this@OrderPayActivity, "请选择收货地址", Toast.LENGTH_SHORT)
                        return
                    }
                    // The map is cleared instead of replaced, so the callback keeps reading the
                    // same object.
                    if (subMap == null) {
                        subMap = HashMap()
                    } else {
                        subMap!!.clear()
                    }
                    subMap!!["id"] = SharedPreFerencesTools.getUserId()
                    subMap!!["goods_id"] = goodsBean!!.goods_id
                    subMap!!["spec_id"] = specBean?.id ?: 0
                    subMap!!["size_id"] = sizeBean?.id ?: 0
                    subMap!!["goods_count"] = count
                    subMap!!["address_id"] = addressBean!!.id
                    // The dialog stays up until OrderSubmit's onFinish or onError dismisses it.
                    showLoadingDialog("正在奋力提交订单，请稍候...")
                    ZLApplication.getInstance().doCommand(Command.GOODS_SUBMIT_ORDER)
                }
            }
        }
    }

    private inner class OrderSubmit : GoodsSubmitOrderCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): MutableMap<String, Any>? {
            return subMap
        }

        override fun onFinish(code: Int, message: String, mapData: Map<String, Any>) {
            dismissLoadingDialog()
            // 1 is the success code; any other code shows the server's message and leaves the
            // screen open for another try.
            if (code == 1) {
                // 订单已生成，转到支付页面支付该订单
                val intent = Intent().setClass(this@OrderPayActivity, PayActivity::class.java)
                // The order data returned by the server is parsed into the OrderBean the pay
                // screen needs.
                intent.putExtra("orderBean", OrderBean.parse(mapData))
                startActivity(intent)
                // This screen finishes, so going back from payment does not return to a screen
                // whose order was already submitted.
                finish()
            } else {
                ToastView.ToastShow(this@OrderPayActivity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
            // 0 is the value of Toast.LENGTH_SHORT.
            ToastView.ToastShow(this@OrderPayActivity, "提交失败，请稍后重试", 0)
        }
    }
}
