/*
 * Shows one shop's detail page. It reads a store id from the launching intent, asks the app-wide
 * command registry to fetch the shop, and fills the header, evaluation, goods and related-demand
 * lists from the returned ShopBean. onCreate runs initView, initData and initMonitor in that
 * order, because initData binds adapters to views that initView must already have found. The inner
 * callbacks StoreDetail and FavoriteAdd hand the registry their request parameters through getMap,
 * reading the shared dataMap and favoriteMap fields. They then write results back into bean and
 * the favorite button. Click routes every tap and sends logged-out users to the login screen
 * before they can call or favorite.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.GoodsListAdapter
import com.vallerix.proj.adapter.LeaveMessageAdapter
import com.vallerix.proj.adapter.RecommandAdapter
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bean.ShopBean
import com.vallerix.proj.bll.command.detail.FavoriteAddCommand
import com.vallerix.proj.bll.command.detail.StoreDetailCommand
import com.vallerix.proj.bll.core.FavoriteAddCore
import com.vallerix.proj.bll.core.StoreDetailCore
import com.vallerix.proj.tools.PermissionUtils
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.MyListView
import com.vallerix.proj.view.ToastView

class ShopsDetailActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null

    private var shopImg: ImageView? = null
    private var companyTv: TextView? = null
    private var distanceTv: TextView? = null

    private var cateNameTv: TextView? = null
    private var textViewTip: TextView? = null

    /**
     * Pixel width of the default display, read once in initData and passed to LeaveMessageAdapter.
     */
    private var screenWidth: Int = 0

    /**
     * Request parameters for the shop-detail command. StoreDetail.getMap returns this same map
     * object, so it must be filled before doCommand runs.
     */
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Starts as an empty ShopBean so that updateView can draw the page before the response
     * arrives. It is replaced only on a successful fetch, and later code dereferences it with !!
     * on that basis.
     */
    private var bean: ShopBean? = null
    private var mAdapter: LeaveMessageAdapter? = null
    private var list: MutableList<String>? = null


    /**
     * Stays 0 when the intent carries no extras, and getInt also yields 0 when the key is absent.
     */
    private var storeId: Int = 0
    private var goodsLin: LinearLayout? = null
    private var phoneImg: ImageView? = null
    private var goodsListLin: LinearLayout? = null
    private var demandListLin: LinearLayout? = null
    private var tipLin: LinearLayout? = null
    private var messageListView: MyListView? = null
    private var listView: MyListView? = null
    private var demandListView: MyListView? = null

    private var goodsAdapter: GoodsListAdapter? = null

    private var builder: DisplayImageOptions.Builder? = null

    private var shopDetailLin: LinearLayout? = null
    private var shopDetailTv: TextView? = null
    private var demandLin: RelativeLayout? = null
    private var askBuyLin: RelativeLayout? = null
    /**
     * Favorite request parameters, created on the first tap and cleared and refilled on every
     * later tap.
     */
    private var favoriteMap: MutableMap<String, Any>? = null
    private var demandAdapter: RecommandAdapter? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var productImg: ImageView? = null
    private var telImg: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_detail)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.text = "商铺首页"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        messageListView = findViewById(R.id.messageListView) as MyListView
        listView = findViewById(R.id.listView) as MyListView
        shopImg = findViewById(R.id.shopImg) as ImageView
        companyTv = findViewById(R.id.companyTv) as TextView
        distanceTv = findViewById(R.id.distanceTv) as TextView

        // Shared options for the avatar image: disk caching, drawn with rounded corners of radius
        // 200.
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(200))

        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.VISIBLE
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip = findViewById(R.id.textViewTip) as TextView
        goodsLin = findViewById(R.id.goodsLin) as LinearLayout
        phoneImg = findViewById(R.id.phoneImg) as ImageView
        cateNameTv = findViewById(R.id.cateNameTv) as TextView
        goodsListLin = findViewById(R.id.goodsListLin) as LinearLayout
        demandListLin = findViewById(R.id.demandListLin) as LinearLayout
        demandListView = findViewById(R.id.demandListView) as MyListView
        tipLin!!.visibility = View.GONE
        textViewTip!!.text = resources.getString(R.string.tip_evaluation)

        shopDetailLin = findViewById(R.id.shopDetailLin) as LinearLayout
        shopDetailTv = findViewById(R.id.shopDetailTv) as TextView
        operationBtn!!.setBackgroundResource(R.drawable.icon_collection_op)
        demandLin = findViewById(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById(R.id.askBuyLin) as RelativeLayout
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        productImg = findViewById(R.id.productImg) as ImageView
        telImg = findViewById(R.id.telImg) as ImageView
        telImg!!.visibility = View.GONE
        // Forces the favorite button to a 25dp square, converted to pixels, whatever size the
        // layout gives it.
        val lParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams
    }

    private fun initData() {
        screenWidth = windowManager.defaultDisplay.width
        if (intent.extras != null) {
            storeId = intent.extras!!.getInt("storeId")
        }
        // Hides the shop-description block until data is drawn, because updateView turns it back
        // on.
        setDetailView(0)
        if (dataMap == null) {
            dataMap = HashMap<String, Any>()
        } else {
            dataMap!!.clear()
        }
        bean = ShopBean()
        // The current user id is sent with the store id. SharedPreFerencesTools.getUserId returns
        // 0 for a logged-out user, the same value Click treats as not logged in.
        dataMap!!.put("store_id", storeId)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        list = ArrayList<String>()
        list!!.add("")
        list!!.add("")

        // The lists are attached before any data exists, and updateView later swaps in the bean's
        // lists and notifies each adapter.
        mAdapter = LeaveMessageAdapter(this, screenWidth)
        mAdapter!!.setData(null)

        goodsAdapter = GoodsListAdapter(this)
        goodsAdapter!!.setData(null)
        listView!!.setAdapter(goodsAdapter)
        messageListView!!.setAdapter(mAdapter)

        demandAdapter = RecommandAdapter(this)
        demandAdapter!!.setData(null)
        demandListView!!.setAdapter(demandAdapter)

        // Draws the placeholder bean so the page has content while the request is in flight.
        updateView()
        showLoadingDialog("正在加载数据，请稍候...")
        // Registers the fetch under a name and runs it at once. The result arrives in
        // StoreDetail.onFinish or onError, and both close the loading dialog shown just above.
        ZLApplication.getInstance().addCommand("shop_detail", StoreDetailCommand(StoreDetail()))
        ZLApplication.getInstance().doCommand("shop_detail")

        // Registered here but run only when the operation button is tapped.
        ZLApplication.getInstance().addCommand("favorite_shop_add", FavoriteAddCommand(FavoriteAdd()))
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        phoneImg!!.setOnClickListener(Click())
        demandLin!!.setOnClickListener(Click())
        askBuyLin!!.setOnClickListener(Click())
        demandListView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                PublicTools.closeBoard(this@ShopsDetailActivity, view)
                // The row position indexes bean.sameList directly. That works because updateView
                // gives demandAdapter this same list, so positions line up with list order.
                val mBean = MyDemandBean.parse(bean!!.sameList[position])
                val intent = Intent().setClass(this@ShopsDetailActivity, DemandDetailActivity::class.java)
                intent.putExtra("demandBean", mBean)
                startActivity(intent)
            }
        }
    }

    private fun updateView() {
        if (bean != null) {
            // The avatar field holds a path relative to NetConfig.RES_ROOT, and the rounded
            // display options come from the builder made in initView.
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + bean!!.avatar, shopImg!!, builder!!.build())
            distanceTv!!.text = bean!!.address
            shopDetailLin!!.visibility = View.VISIBLE
            shopDetailTv!!.text = if (bean!!.desc == "") "暂无商家介绍" else bean!!.desc
            cateNameTv!!.text = if (bean!!.cate_name == "") "暂无" else bean!!.cate_name
            companyTv!!.text = bean!!.name
            mAdapter!!.setData(bean!!.evaList)
            mAdapter!!.notifyDataSetChanged()
            // The number is stored on the icon's tag, and the phone branch of Click reads it back
            // from there rather than from bean.
            phoneImg!!.tag = bean!!.mobile
            // Null, empty and the literal text "null" all count as no number, so the call icon is
            // hidden in each of these cases.
            if (bean!!.mobile == null || bean!!.mobile == "" || bean!!.mobile == "null") {
                phoneImg!!.visibility = View.GONE
            } else {
                phoneImg!!.visibility = View.VISIBLE
            }
            // An is_favorite of 0 shows the outline icon, and any other value shows the favorited
            // icon. FavoriteAdd.onFinish repeats this same rule.
            if (bean!!.is_favorite == 0) {
                operationBtn!!.setBackgroundResource(R.drawable.icon_collection_op)
            } else {
                operationBtn!!.setBackgroundResource(R.drawable.icon_collection_down)
            }

            if (bean!!.goodsMapList == null || bean!!.goodsMapList!!.size == 0) {
                goodsLin!!.visibility = View.VISIBLE
            } else {
                goodsLin!!.visibility = View.VISIBLE
            }
            // The evaluation hint shows only when the bean has no evaluations, taking the place of
            // the empty message list.
            if (bean!!.evaList == null || bean!!.evaList!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
            // The goods list and its adapter data are updated only when there is at least one
            // goods entry. With an empty list the old adapter data stays but is hidden.
            if (bean!!.goodsMapList == null || bean!!.goodsMapList!!.size == 0) {
                goodsListLin!!.visibility = View.GONE
            } else {
                goodsListLin!!.visibility = View.VISIBLE
                goodsAdapter!!.setData(bean!!.goodsMapList)
                goodsAdapter!!.notifyDataSetChanged()
            }

            if (bean!!.sameList == null || bean!!.sameList.size == 0) {
                demandListLin!!.visibility = View.GONE
            } else {
                demandListLin!!.visibility = View.VISIBLE
                demandAdapter!!.setData(bean!!.sameList)
                demandAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * initData and the demandLin tap pass 0, and the askBuyLin tap passes 1. Any other index
     * changes nothing.
     */
    private fun setDetailView(index: Int) {
        if (index == 0) {
            listView!!.visibility = View.VISIBLE
            shopDetailLin!!.visibility = View.GONE
        } else if (index == 1) {
            listView!!.visibility = View.VISIBLE
            shopDetailLin!!.visibility = View.GONE
        }
    }

    /**
     * A new instance is attached to each view, and it has no state of its own, so behaviour
     * depends only on the id of the tapped view.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@ShopsDetailActivity, v)
            // The back button and the two tab headers work without login. The phone and favorite
            // actions need a non-zero user id, otherwise the login screen opens and the action is
            // dropped.
            if (v.id != R.id.backBtn && v.id != R.id.demandLin && v.id != R.id.askBuyLin) {
                if (SharedPreFerencesTools.getUserId() == 0) {// 没有登录
                    val intent = Intent().setClass(this@ShopsDetailActivity, LoginActivity::class.java)
                    startActivity(intent)
                    return
                }
            }
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.phoneImg -> {
                    // A missing tag becomes an empty string, which then falls through to the
                    // no-contact toast below.
                    val phoneNO = (if (phoneImg!!.tag == null) "" else phoneImg!!.tag) as String

                    //将电话号码与启动Activity的action封装到Intent中
                    if (!TextUtils.isEmpty(phoneNO)) {
                        // ACTION_CALL dials straight away without the dialer screen, so the
                        // platform requires the CALL_PHONE permission for it; without it the
                        // permission is asked for and the call waits for the next tap.
                        val phoneIntent = Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNO))
                        PermissionUtils.checkAndRequestMorePermissions(this@ShopsDetailActivity, PERMISSION_CALL, REQUEST_CALL) { startActivity(phoneIntent) }

                    } else {
                        Toast.makeText(this@ShopsDetailActivity, "此商家还未添加联系方式", Toast.LENGTH_LONG).show()
                    }


                }


                R.id.askBuyLin -> {
                    // Switching tabs also swaps which of the two icons is visible, so productImg
                    // and telImg are never shown together by these two branches.
                    setDetailView(1)
                    productImg!!.visibility = View.GONE
                    telImg!!.visibility = View.VISIBLE
                }
                R.id.demandLin -> {
                    setDetailView(0)
                    productImg!!.visibility = View.VISIBLE
                    telImg!!.visibility = View.GONE
                }
                R.id.operationBtn -> {
                    if (favoriteMap == null) {
                        favoriteMap = HashMap<String, Any>()
                    } else {
                        favoriteMap!!.clear()
                    }

                    // The button does not change its own icon here. The icon is updated only when
                    // FavoriteAdd.onFinish reports success.
                    favoriteMap!!.put("id", SharedPreFerencesTools.getUserId())
                    favoriteMap!!.put("type", 0)
                    favoriteMap!!.put("read_id", storeId)
                    // 另一商铺页面可能已用同一命令名注册，执行前重新注册为本页面的
                    ZLApplication.getInstance().addCommand("favorite_shop_add", FavoriteAddCommand(FavoriteAdd()))
                    ZLApplication.getInstance().doCommand("favorite_shop_add")
                }
            }
        }

    }

    /**
     * Callback for the shop-detail command, which reads its parameters from dataMap through
     * getMap.
     */
    private inner class StoreDetail : StoreDetailCore {
        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, shopBean: ShopBean) {
            dismissLoadingDialog()
            // A code of 1 means success. Any other code shows the server's message and leaves the
            // placeholder or earlier bean in place.
            if (code == 1) {
                bean = shopBean
                updateView()
            } else {
                ToastView.ToastShow(this@ShopsDetailActivity, message, 0)
            }
        }

        /**
         * A failed request only closes the dialog, so the page keeps whatever it last drew.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
        }
    }

    /**
     * Callback for the favorite command, which reads its parameters from favoriteMap through
     * getMap.
     */
    private inner class FavoriteAdd : FavoriteAddCore {

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): Map<String, Any>? {
            return favoriteMap
        }

        override fun onFinish(code: Int, message: String, isFavority: Int) {
            if (code == 1) {
                // The returned flag is stored in bean so that a later updateView keeps the same
                // icon state. The server's message is shown whether or not the code was 1.
                bean!!.is_favorite = isFavority
                if (bean!!.is_favorite == 0) {
                    operationBtn!!.setBackgroundResource(R.drawable.icon_collection_op)
                } else {
                    operationBtn!!.setBackgroundResource(R.drawable.icon_collection_down)
                }
            }
            ToastView.ToastShow(this@ShopsDetailActivity, message, 0)
        }

        override fun onError(e: Exception) {
            // Network or parsing failures leave the icon unchanged and show a fixed message
            // instead of a server one.
            ToastView.ToastShow(this@ShopsDetailActivity, "收藏失败,请检查网络后重试", 0)
        }
    }
}
