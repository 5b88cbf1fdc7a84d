/*
 * Shows the shop management center: the store's avatar, name and address, its bill records and its
 * evaluation messages, plus four entries that open other screens. onCreate binds the views, then
 * initData prepares image options, adapters and request maps, registers two commands with the
 * application and runs the store detail one. The StoreDetail callback saves the returned ShopBean
 * into bean and calls updateView, which fills both lists and shows or hides their empty tips. The
 * request maps are fields because the command callbacks hand them out through getMap.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.LeaveMessageAdapter
import com.vallerix.proj.adapter.OrderBillAdapter
import com.vallerix.proj.bean.EvaluationBean
import com.vallerix.proj.bean.MyRecruitBean
import com.vallerix.proj.bean.ShopBean
import com.vallerix.proj.bll.command.detail.MyOrderBillCommand
import com.vallerix.proj.bll.command.detail.StoreDetailCommand
import com.vallerix.proj.bll.core.MyOrderBillCore
import com.vallerix.proj.bll.core.StoreDetailCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.MyListView
import com.vallerix.proj.view.ToastView

/**
 * 商铺管理中心
 *
 */
class BusinessCenterActivity : BaseActivity() {
    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var messageListView: MyListView
    private lateinit var shopHomePageLin: LinearLayout
    private lateinit var shoppingListLin: LinearLayout
    private lateinit var recruitManagerLin: LinearLayout
    private lateinit var withdrawalLin: LinearLayout
    private lateinit var companyNameTv: TextView
    private lateinit var addressTv: TextView
    private lateinit var telTv: TextView
    private lateinit var shopImg: ImageView
    /**
     * Rebuilt on each initData run, holding only pid set to 0.
     */
    private var typeMap: MutableMap<String, Any>? = null
    /**
     * Request map for the store detail command, returned by StoreDetail.getMap; it holds store_id
     * and id read from saved preferences.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private lateinit var list: MutableList<EvaluationBean>
    /**
     * Store data rendered by updateView; replaced by the object StoreDetail.onFinish receives when
     * the code is 1.
     */
    private var bean: ShopBean? = null
    private lateinit var builder: DisplayImageOptions.Builder
    /**
     * Display width in pixels, taken in initData and passed to LeaveMessageAdapter.
     */
    private var screenWidth: Int = 0
    private lateinit var mAdapter: LeaveMessageAdapter
    private lateinit var adapter : OrderBillAdapter
    /**
     * Request map for the bill command, returned by OrderBill.getMap: an empty status, the saved
     * store_id, Start 0 and limit 20.
     */
    private var billMap: MutableMap<String, Any>? = null
    private lateinit var billListView: MyListView
    private lateinit var textViewTip: TextView
    private lateinit var tipLin: LinearLayout
    private lateinit var billTipLin: LinearLayout
    private lateinit var billTextViewTip: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_center)
        // initView must run first so the list views exist when initData attaches mAdapter.
        // initData must run before any updateView call, because updateView uses builder and
        // mAdapter, which are lateinit and would throw if unset.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title.text = "商铺管理中心"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn.visibility = View.VISIBLE
        messageListView = findViewById<View>(R.id.messageListView) as MyListView
        shopHomePageLin = findViewById<View>(R.id.shopHomePageLin) as LinearLayout
        shoppingListLin = findViewById<View>(R.id.shoppingListLin) as LinearLayout
        recruitManagerLin = findViewById<View>(R.id.recruitManagerLin) as LinearLayout
        withdrawalLin = findViewById<View>(R.id.withdrawalLin) as LinearLayout
        companyNameTv = findViewById<View>(R.id.companyNameTv) as TextView
        addressTv = findViewById<View>(R.id.addressTv) as TextView
        telTv = findViewById<View>(R.id.telTv) as TextView
        shopImg = findViewById<View>(R.id.shopImg) as ImageView
        textViewTip = findViewById<View>(R.id.textViewTip) as TextView
        tipLin = findViewById<View>(R.id.tipLin) as LinearLayout
        textViewTip.text = resources.getString(R.string.tip_evaluation)
        tipLin.visibility = View.VISIBLE
        billTipLin = findViewById<View>(R.id.billTipLin) as LinearLayout
        billTextViewTip = findViewById<View>(R.id.billTextViewTip) as TextView
        billTextViewTip.text = resources.getString(R.string.tip_bill_record)
        billTipLin.visibility = View.VISIBLE
        billListView = findViewById<View>(R.id.billListView) as MyListView
    }

    /**
     * Returns at once while bean is null. A new OrderBillAdapter is built and attached on every
     * call before it receives the bill list. Each tip is shown when its list is null or empty: an
     * empty evaList keeps tipLin visible, while a one-item billList hides billTipLin.
     */
    private fun updateView() {
        if (bean != null) {
            adapter = OrderBillAdapter(this@BusinessCenterActivity)
            adapter.setData(null)
            billListView.adapter = adapter
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + bean?.avatar, shopImg, builder.build())
            companyNameTv.text = bean?.name
            // areaName and address are joined with no separator, and Kotlin string concatenation
            // turns a null part into the text null.
            addressTv.text = "地址: " + bean?.areaName + bean?.address
            telTv.text = bean?.mobile
            adapter.setData(bean?.billList)
            adapter.notifyDataSetChanged()
            // telTv receives the mobile number but is then hidden.
            telTv.visibility = View.GONE
            mAdapter.setData(bean?.evaList)
            mAdapter.notifyDataSetChanged()
            if (bean?.billList == null || bean?.billList?.size == 0) {
                billTipLin.visibility = View.VISIBLE
            } else {
                billTipLin.visibility = View.GONE
            }
            if (bean?.evaList == null || bean?.evaList?.size == 0) {
                tipLin.visibility = View.VISIBLE
            } else {
                tipLin.visibility = View.GONE
            }
        }
    }

    private fun initData() {
        screenWidth = windowManager.defaultDisplay.width
        builder = DisplayImageOptions.Builder()
        builder.cacheOnDisk(true)
        // Disk caching on and corners rounded with radius 10 pixels; the options are built in
        // updateView for shopImg.
        builder.displayer(RoundedBitmapDisplayer(10))
        // The map is reused if present and cleared, otherwise created, so a repeated initData call
        // starts from an empty map; billMap and dataMap follow the same pattern.
        if (typeMap == null) {
            typeMap = HashMap()
        } else {
            typeMap!!.clear()
        }
        typeMap!!["pid"] = 0
        list = ArrayList()
        mAdapter = LeaveMessageAdapter(this@BusinessCenterActivity, screenWidth)
        mAdapter.setData(list)
        messageListView.adapter = mAdapter
        if (billMap == null) {
            billMap = HashMap()
        } else {
            billMap!!.clear()
        }
        billMap!!["status"] = ""
        billMap!!["store_id"] = SharedPreFerencesTools.getStoreId()
        billMap!!["Start"] = 0
        billMap!!["limit"] = 20
        // The dialog is dismissed only in StoreDetail.onFinish or StoreDetail.onError.
        showLoadingDialog("正在加载数据，请稍候...")
        // Registers the bill command under the key my_order_bill with an OrderBill callback, whose
        // getMap supplies billMap.
        ZLApplication.getInstance().addCommand("my_order_bill", MyOrderBillCommand(OrderBill()))
        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        // bean is reset to an empty ShopBean before the request, and updateView runs only after
        // the response replaces it.
        bean = ShopBean()
        dataMap!!["store_id"] = SharedPreFerencesTools.getStoreId()
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        // dataMap must be filled before doCommand, since StoreDetail.getMap hands this same map to
        // the command.
        ZLApplication.getInstance().addCommand("shop_detail", StoreDetailCommand(StoreDetail()))
        ZLApplication.getInstance().doCommand("shop_detail")
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        shopHomePageLin.setOnClickListener(Click())
        shoppingListLin.setOnClickListener(Click())
        recruitManagerLin.setOnClickListener(Click())
        withdrawalLin.setOnClickListener(Click())
    }

    /**
     * A single listener class serves all five views and dispatches on view.id. Views with other
     * ids do nothing beyond the closeBoard call.
     */
    private inner class Click : View.OnClickListener {

        override fun onClick(view: View) {
            PublicTools.closeBoard(this@BusinessCenterActivity, view)
            var intent: Intent
            when (view.id) {
                R.id.shopHomePageLin ->{
                    val id = SharedPreFerencesTools.getStoreId()
                    // A stored store id of 0 counts as no shop: a toast is shown and
                    // ShopsDetailActivity is not opened.
                    if (id == 0) {
                        ToastView.ToastShow(this@BusinessCenterActivity, "商铺不存在", 0)
                    } else {
                        intent = Intent().setClass(this@BusinessCenterActivity, ShopsDetailActivity::class.java)
                        intent.putExtra("storeId", id)
                        startActivity(intent)
                    }
                }
                R.id.shoppingListLin ->{
                    intent = Intent().setClass(this@BusinessCenterActivity, MyOrderBillActivity::class.java)
                    startActivity(intent)
                }

                R.id.recruitManagerLin ->{
                    intent = Intent().setClass(this@BusinessCenterActivity, RecruitManagerActivity::class.java)
                    startActivity(intent)
                }

                R.id.withdrawalLin ->{
                    intent = Intent().setClass(this@BusinessCenterActivity, WithdrawalHomeActivity::class.java)
                    startActivity(intent)
                }

                R.id.backBtn ->finish()
            }
        }
    }


    /**
     * Callback for the bill command. Only a result code other than 1 leads to any action, a toast
     * with the returned message.
     */
    private inner class OrderBill : MyOrderBillCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any>? {
            return billMap
        }

        override fun onFinish(code: Int, message: String, data: MutableList<MyRecruitBean>) {
            if (code != 1) {
                ToastView.ToastShow(this@BusinessCenterActivity, message, 0)
            }
        }

        override fun onError(e: Exception) {

        }

    }

    /**
     * Callback for the store detail command. Both the finish and error paths dismiss the loading
     * dialog opened in initData.
     */
    private inner class StoreDetail : StoreDetailCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, bean: ShopBean) {
            dismissLoadingDialog()
            // On code 1 the received bean replaces the field and the screen is refreshed. On any
            // other code the message is toasted and the old bean stays, so the view keeps its
            // empty state.
            if (code == 1) {
                this@BusinessCenterActivity.bean = bean
                updateView()
            } else {
                ToastView.ToastShow(this@BusinessCenterActivity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@BusinessCenterActivity, "数据加载失败，请稍后重试", 0)
        }

    }
}
