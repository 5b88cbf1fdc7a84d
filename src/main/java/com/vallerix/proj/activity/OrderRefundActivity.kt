/*
 * Shows one order received through the launching intent, lets the user pick a refund reason from a
 * local dictionary table, and submits a refund request. The selected reason index is stored as the
 * tag of refundResonLin. The reason rows' click listeners in setResonView write that tag, and the
 * submit handler reads it. On submit the handler fills dataMap and runs the "back_money" command
 * registered in initData. That command reads dataMap through BackMoney.getMap and reports back
 * through onFinish or onError. initView must run before initData, because updateView and
 * setResonView write into the bound views.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.bll.command.detail.BackMoneyCommand
import com.vallerix.proj.bll.core.BackMoneyCore
import com.vallerix.proj.data.SQLiteDBDictInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.text.DecimalFormat
import java.util.HashMap

class OrderRefundActivity : BaseActivity() {
    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var submmitBtn: Button

    private lateinit var orderNoTv: TextView //订单号
    private lateinit var orderImg: ImageView  //订单图标
    private lateinit var orderTitleTv: TextView //订单名称
    private lateinit var orderDescTv: TextView  //订单描述
    private lateinit var priceTv: TextView //总价
    private lateinit var countTv: TextView //数量

    /**
     * Its tag holds the index of the selected reason row, and it is internal so
     * ReasonClickListener can read and write that tag too.
     */
    internal lateinit var refundResonLin: LinearLayout //退款原因linearLayout

    private var bean: OrderBean? = null //订单实体数据
    private lateinit var builder: DisplayImageOptions.Builder
    /**
     * Always gives two decimals, for example 5.5 becomes "5.50" and 12 becomes "12.00".
     */
    private val df = DecimalFormat("######0.00") // 格式化小数，不足的补0
    private var backList: List<DictBean>? = null
    /**
     * Rebuilt on each submit and handed to the back_money command through BackMoney.getMap.
     */
    private var dataMap: MutableMap<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_refund)
        initView()
        initData()
        initMonitor()
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.submmitBtn -> {
                    // The tag stays null when no reasons were loaded, so the index falls back to
                    // 0.
                    val pos = refundResonLin.tag as Int? ?: 0
                    // Maps the selected index to its dictionary id, for example index 1 in a
                    // three-item list gives the second entry's id; a null or empty list, or an
                    // index past the end, gives reason id 0.
                    val resonId = backList?.let {
                        if (it.size > pos) {
                            it[pos]
                        } else null
                    }?.id?:0
                    // The same map is reused, so it is cleared first to drop keys from an earlier
                    // submit.
                    if (dataMap == null) {
                        dataMap = HashMap<String, Any>()
                    } else {
                        dataMap!!.clear()
                    }
                    dataMap!!["order_id"] = bean?.order_id ?: 0
                    dataMap!!["back_res"] = resonId
                    dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                    showLoadingDialog("正在退款中,请稍候...")
                    // Runs the BackMoneyCommand registered under this name in initData; the result
                    // comes back through BackMoney.
                    ZLApplication.getInstance().doCommand("back_money")
                }
            }
        }
    }

    private inner class BackMoney : BackMoneyCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * The command takes its request parameters from here, so dataMap must be filled before
         * doCommand is called.
         */
        override fun getMap(): Map<String, Any>? = dataMap

        override fun onFinish(code: Int, message: String, orderBean: OrderBean) {
            dismissLoadingDialog()
            // Code 1 means success: it selects tab 4 on OrderActivity when that instance exists,
            // then returns RESULT_OK to the caller; any other code shows the returned message.
            if (code == 1) {
                //退款成功
                OrderActivity.INSTANCE?.setSelectTab(4)
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                ToastView.ToastShow(this@OrderRefundActivity, message, 0)
            }
        }

        /**
         * The dialog is dismissed and a failure notice is shown to the user on error.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@OrderRefundActivity, "退款失败,请稍后重试", 0)
        }
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        submmitBtn.setOnClickListener(Click())
    }

    @SuppressLint("NewApi")
    private fun initView() {
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn.visibility = View.VISIBLE
        title = findViewById<View>(R.id.title) as TextView
        title.text = "申请退款"
        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button
        orderNoTv = findViewById<View>(R.id.orderNoTv) as TextView
        orderImg = findViewById<View>(R.id.orderImg) as ImageView

        orderTitleTv = findViewById<View>(R.id.orderTitleTv) as TextView
        orderDescTv = findViewById<View>(R.id.orderDescTv) as TextView
        priceTv = findViewById<View>(R.id.priceTv) as TextView
        countTv = findViewById<View>(R.id.countTv) as TextView
        refundResonLin = findViewById<View>(R.id.refundResonLin) as LinearLayout
    }

    private fun initData() {
        builder = DisplayImageOptions.Builder()
        builder.cacheOnDisk(true)
        // The reason list is filtered by this where clause; the first reason is preselected only
        // when at least one exists, so an empty list leaves the tag null.
        backList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='退款原因'")
        backList?.let {
            if (it.isNotEmpty()) {
                refundResonLin.tag = 0
            }
        }
        if (intent.extras != null) {
            val bundle = intent.extras
            // The order arrives as the "orderBean" extra; without extras, bean stays null and
            // updateView leaves the views empty.
            bean = bundle!!.get("orderBean") as OrderBean
        }
        updateView()
        setResonView()
        // The command is bound to this instance's BackMoney callback, so the submit handler must
        // only run after this registration.
        ZLApplication.getInstance().addCommand("back_money", BackMoneyCommand(BackMoney()))
    }

    private fun updateView() {
        bean?.let {
            orderNoTv.text = "订单号: " + it.order_sn
            orderTitleTv.text = it.product_name

            orderDescTv.text = "￥" + df.format(it.goods_amount) + " * " + it.goods_count
            // The total is unit price times count, for example 12.5 × 3 is shown as 37.50.
            priceTv.text = "总价： " + df.format(it.goods_amount!!.toDouble() * it.goods_count!!.toInt())
            // img_url is a path relative to NetConfig.RES_ROOT; the disk-cache option set in
            // initData applies here.
            val images = NetConfig.RES_ROOT + it.img_url
            ImageLoader.getInstance().displayImage(images, orderImg, builder.build())
        }
    }

    private fun setResonView() {
        // Clearing first keeps repeated calls from adding duplicate rows.
        refundResonLin.removeAllViews()
        val pos = refundResonLin.tag as Int? ?: 0
        backList?.let { list ->
            if (list.isNotEmpty()) {
                for (i in 0..list.size-1) {
                    val view = LayoutInflater.from(this).inflate(R.layout.view_back_reson, null) as RelativeLayout
                    val checkImg = view.findViewById<View>(R.id.checkImg) as ImageView
                    val resonTv = view.findViewById<View>(R.id.resonTv) as TextView
                    // Rows are numbered from 1, for example "1." followed by the first reason's
                    // name.
                    resonTv.text = (i + 1).toString() + "." + list[i].name
                    if (pos == i) {
                        checkImg.setImageResource(R.drawable.icon_check_down)
                    } else {
                        checkImg.setImageResource(R.drawable.icon_check_up)
                    }
                    // uncheck the previously selected reason and select this one
                    view.setOnClickListener {
                        val selectPos = refundResonLin.tag as Int? ?: 0
                        if (selectPos != i) {
                            // The child index matches the list index because rows are added in
                            // list order, and each row's first child is expected to be its check
                            // image.
                            val rel = refundResonLin.getChildAt(selectPos) as RelativeLayout
                            (rel.getChildAt(0) as ImageView).setImageResource(R.drawable.icon_check_up)
                            checkImg.setImageResource(R.drawable.icon_check_down)
                            refundResonLin.tag = i
                        }
                    }
                    refundResonLin.addView(view)
                }
            }
        }
    }
}
