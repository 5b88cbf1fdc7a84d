/*
 * Shows one supply-or-demand listing, taken from the "demandBean" intent extra, and refreshes it
 * from the server. initView finds views, including those inside two inflated panels that are not
 * attached yet. initData sets image options, fills the shared recommendation adapter and draws the
 * bean at once. It also registers three named commands with ZLApplication and runs only
 * "supply_my" right away. Each command's core reads its request parameters from an activity field
 * through getMap, so Click fills favoriteMap before running "favorite_add", and the callbacks
 * update the bean, the favorite icon and the phone number's visibility.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.RecommandAdapter
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.FavoriteAddCommand
import com.vallerix.proj.bll.command.detail.SupplyMyCommand
import com.vallerix.proj.bll.command.detail.VipSelectSupplyCommand
import com.vallerix.proj.bll.core.FavoriteAddCore
import com.vallerix.proj.bll.core.SupplyMyCore
import com.vallerix.proj.bll.core.VipSelectSupplyCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PermissionUtils
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.MapViewUtils
import com.vallerix.proj.view.MyListView
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

/**
 * 供求详情页
 */
class DemandDetailActivity : BaseActivity() {
    private var title: TextView? = null
    private var listView: MyListView? = null
    private var childListView: MyListView? = null
    private var adapter: RecommandAdapter? = null
    /**
     * Rows behind the shared adapter; the item click handler indexes this field by position, so it
     * must stay the same list last given to the adapter.
     */
    private var list: List<Map<String, Any>>? = null
    private var demandBean: MyDemandBean? = null
    /**
     * Avatar options with a large corner radius; photoBuilder below uses radius 2 for the
     * description images.
     */
    private var builder: DisplayImageOptions.Builder? = null
    private var photoBuilder: DisplayImageOptions.Builder? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null

    //需求 订货按钮
    private var demandLin: RelativeLayout? = null
    private var askBuyLin: RelativeLayout? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var productImg: ImageView? = null
    private var telImg: ImageView? = null
    //是详情页还是订货详情页
    private var detailLin: LinearLayout? = null
    //需求详情
    private var demandView: View? = null
    //订货详情
    private var shopView: View? = null
    private var releaseLocationTv: TextView? = null
    private var mMapView: MapView? = null
    private var mBaiduMap: BaiduMap? = null
    //以下为详情页面
    private var detailTitleTv: TextView? = null
    private var detailDescTv: TextView? = null
    private var locationTv: TextView? = null
    private var nickNameTv: TextView? = null
    private var photoImg: ImageView? = null
    private var classTv: TextView? = null
    private var descTv: TextView? = null
    private var desImgLin: LinearLayout? = null
    private var recommandLin: LinearLayout? = null
    private var phoneCallImg: ImageView? = null
    private var selectTelTv: TextView? = null
    private var priceTv: TextView? = null

    /**
     * Display width in pixels, used as the minimum height of each description image.
     */
    private var screenWidth: Int = 0
    /**
     * Request maps read by the matching core's getMap when its command runs; each is created once
     * and then cleared and refilled.
     */
    private var supplyMap: MutableMap<String, Any>? = null
    private var vipSelectMap: MutableMap<String, Any>? = null
    private var dataMap: MutableMap<String, Any>? = null
    private var favoriteMap: MutableMap<String, Any>? = null

    //1为供求  2为设计需求
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run first because initData and initMonitor dereference the views it stores
        // with !!.
        setContentView(R.layout.activity_demand_detail)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as MyListView
        title = findViewById(R.id.title) as TextView
        title!!.text = "供求详情"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.VISIBLE
        // Starts as the not-favorited icon; updateView and FavoriteAdd.onFinish switch it from the
        // bean's is_favorite flag.
        operationBtn!!.setBackgroundResource(R.drawable.icon_collection_op)

        // The cast assumes the button's parent is a RelativeLayout; another parent type would
        // throw ClassCastException here.
        var layoutParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams

        // Makes the favorite button a 25dp square, converted to pixels.
        layoutParams.width = PublicTools.dip2px(25)
        layoutParams.height = PublicTools.dip2px(25)
        operationBtn!!.layoutParams = layoutParams

        demandLin = findViewById(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById(R.id.askBuyLin) as RelativeLayout
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        productImg = findViewById(R.id.productImg) as ImageView
        telImg = findViewById(R.id.telImg) as ImageView
        // Hidden because the description tab (tab 0) is the one shown first.
        telImg!!.visibility = View.GONE

        detailLin = findViewById(R.id.detailLin) as LinearLayout
        // Both panels are inflated detached; children that live in them must be found on the panel
        // view, not through the activity's findViewById.
        demandView = LayoutInflater.from(this).inflate(R.layout.view_demand_desc, null)
        shopView = LayoutInflater.from(this).inflate(R.layout.view_demand_shop_desc, null)
        releaseLocationTv = shopView!!.findViewById(R.id.releaseLocationTv) as TextView
        childListView = shopView!!.findViewById(R.id.childListView) as MyListView

        detailTitleTv = findViewById(R.id.detailTitleTv) as TextView
        detailDescTv = findViewById(R.id.detailDescTv) as TextView
        locationTv = findViewById(R.id.locationTv) as TextView
        nickNameTv = findViewById(R.id.nickNameTv) as TextView
        photoImg = findViewById(R.id.photoImg) as ImageView
        classTv = findViewById(R.id.classTv) as TextView
        descTv = demandView!!.findViewById(R.id.descTv) as TextView
        detailDescTv!!.visibility=View.VISIBLE
        desImgLin = demandView!!.findViewById(R.id.desImgLin) as LinearLayout
        recommandLin = findViewById(R.id.recommandLin) as LinearLayout
        phoneCallImg = findViewById(R.id.phoneCallImg) as ImageView
        selectTelTv = findViewById(R.id.selectTelTv) as TextView

        // The map sits inside shopView, so it is only on screen while the shop tab is attached.
        mMapView = shopView!!.findViewById(R.id.bmapView) as MapView
        mBaiduMap = mMapView!!.getMap()
//开启定位图层
        mBaiduMap!!.isMyLocationEnabled = true
        mBaiduMap!!.isIndoorEnable = true
        (recommandLin as LinearLayout).visibility = View.GONE
        priceTv = findViewById(R.id.priceTv) as TextView
    }

    private fun initData() {
        screenWidth = windowManager.defaultDisplay.width
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(200))

        photoBuilder = DisplayImageOptions.Builder()
        photoBuilder!!.cacheOnDisk(true)
        photoBuilder!!.displayer(RoundedBitmapDisplayer(2))

        // Without extras, demandBean stays null and type stays 0, so the refresh request below is
        // sent with supply_id 0 and updateView draws nothing.
        if (intent.extras != null) {
            demandBean = intent.extras.get("demandBean") as MyDemandBean
            type = intent.extras.getInt("type", 0)
        }
        if (type == 2) {
            title!!.text = "设计需求"
        } else {
            title!!.text = "供求详情"
        }

        // One adapter backs both listView and childListView, so both always show the same rows.
        list = ArrayList<Map<String, Any>>()
        adapter = RecommandAdapter(this)
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        childListView!!.setAdapter(adapter)

        //默认显示详情页
        setDetailView(0)

        // Draws the bean passed in the intent right away; SupplyMy.onFinish redraws it when the
        // server answer arrives.
        updateView()

        if (supplyMap == null) {
            supplyMap = HashMap()
        } else {
            supplyMap!!.clear()
        }
        supplyMap!!.put("id", SharedPreFerencesTools.getUserId())
        supplyMap!!.put("supply_id", if (demandBean == null) 0 else demandBean!!.id)
        // "gain" makes a successful SupplyMy.onFinish take the refresh branch instead of finishing
        // the activity.
        supplyMap!!.put("dotype", "gain")
        // Registered and run at once, so the core's getMap sees the supplyMap filled just above.
        ZLApplication.getInstance().addCommand("supply_my", SupplyMyCommand(SupplyMy()))
        ZLApplication.getInstance().doCommand("supply_my")

        if (vipSelectMap == null) {
            vipSelectMap = HashMap()
        } else {
            vipSelectMap!!.clear()
        }
        vipSelectMap!!.put("supply_id", if (demandBean == null) 0 else demandBean!!.id)
        vipSelectMap!!.put("is_recharge", 1)
        vipSelectMap!!.put("id", SharedPreFerencesTools.getUserId())
        // Only registered here; it runs when the phone icon is tapped while the number is hidden.
        ZLApplication.getInstance().addCommand("vip_select_supply", VipSelectSupplyCommand(VipSelectSupply()))

        // Run from Click on operationBtn after favoriteMap has been filled.
        ZLApplication.getInstance().addCommand("favorite_add", FavoriteAddCommand(FavoriteAdd()))
    }

    /**
     * Does nothing while demandBean is null; otherwise copies every field into the views and can
     * be called again after a refresh.
     */
    private fun updateView() {
        if (demandBean != null) {
            detailTitleTv!!.text = demandBean!!.title
            detailDescTv!!.text = demandBean!!.fu_title
            descTv!!.text = demandBean!!.desc
            locationTv!!.text = "所在地: " + demandBean!!.areaName
            nickNameTv!!.text = demandBean!!.nickname
            classTv!!.text = "分类: " + demandBean!!.cateName
            // The tag holds the raw number for the selectTelTv click handler, which dials from it.
            phoneCallImg!!.tag = demandBean!!.mobile
            selectTelTv!!.text = demandBean!!.mobile
            releaseLocationTv!!.text = "位置: " + demandBean!!.areaName
            // An empty price shows the negotiable text; a price without the "价格" label gets the
            // label and yuan sign, so "150" becomes "价格: ￥ 150", while a value that already
            // contains "价格" is shown unchanged.
            priceTv!!.text = if (demandBean!!.price == "") "价格面议" else (if (!demandBean!!.price.contains("价格")) "价格: ￥ " + demandBean!!.price else demandBean!!.price)
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + demandBean!!.avatar, photoImg!!, builder!!.build())
            // 0 shows the outline icon, any other value the filled one.
            if (demandBean!!.is_favorite == 0) {
                operationBtn!!.setBackgroundResource(R.drawable.icon_collection_op)
            } else {
                operationBtn!!.setBackgroundResource(R.drawable.icon_collection_down)
            }
            //展示相似供需
            list = demandBean!!.sameList

            if (list == null || list!!.size == 0) {
                (recommandLin as LinearLayout).visibility = View.GONE
            } else {
                (recommandLin as LinearLayout).visibility = View.VISIBLE
            }
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()

            // Centers the map on the listing's coordinates at zoom 18 and adds a location marker
            // there.
            val latLng = LatLng(demandBean!!.latitude, demandBean!!.longitude)
            // This local builder shadows the avatar options field of the same name.
            val builder = MapStatus.Builder()
            builder.target(latLng).zoom(18.0f)
            val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build())
            if (mBaiduMap != null) {
                mBaiduMap!!.setMapStatus(mapStatusUpdate)

                MapViewUtils.addMyLocation(mBaiduMap!!, demandBean!!.latitude, demandBean!!.longitude)
            }

            // Image views are rebuilt only when there is at least one image; clearing first keeps
            // a second updateView from duplicating them.
            if (demandBean!!.img_url != null && demandBean!!.img_url!!.size != 0) {
                desImgLin!!.removeAllViews()
                for (i in 0..demandBean!!.img_url!!.size - 1) {
                    Logger.i("Litest", "加载图片   " + i)
                    var designView = LayoutInflater.from(this).inflate(R.layout.view_design_detail, null)
                    var designImg = designView.findViewById(R.id.designImg) as ImageView
                    // Each img_url entry is a map whose "image_url" value is a path under
                    // RES_ROOT.
                    ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + MapUtil.getString(demandBean!!.img_url!!.get(i), "image_url"), designImg, photoBuilder!!.build())
                    // On a 1080-pixel-wide screen, for example, each image is at least 1080 pixels
                    // tall.
                    designImg.minimumHeight = screenWidth
                    desImgLin!!.addView(designView)
                }
            }
        }
    }

    /**
     * Tab 0 attaches the description panel, any other value the shop panel with location, map and
     * child list; removing first keeps only one attached.
     */
    private fun setDetailView(tab: Int) {
        detailLin!!.removeAllViews()
        if (tab == 0) {
            detailLin!!.addView(demandView)
        } else {
            detailLin!!.addView(shopView)
        }
    }

    /**
     * Shown when the VIP check for the phone number fails; OK opens VipActivity and closes the
     * dialog.
     */
    private fun showTipDialog() {
        var dialog: Dialog
        dialog = ReviewDialog.getGoDialog(this, resources.getString(R.string.dialog_buy_vip_tip))
        var okBtn = dialog.findViewById(R.id.ok) as Button
        okBtn.setOnClickListener { view: View? ->
            var intent = Intent().setClass(this, VipActivity::class.java!!)
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * A new instance is created for each view in initMonitor; it holds no state of its own.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@DemandDetailActivity, v)
            // Back and the two tab switches work for everyone; every other button sends a user
            // whose stored id is 0 to LoginActivity instead.
            if (v.id != R.id.backBtn && v.id != R.id.demandLin && v.id != R.id.askBuyLin && SharedPreFerencesTools.getUserId() == 0) {
                var intent = Intent().setClass(this@DemandDetailActivity, LoginActivity::class.java!!)
                startActivity(intent)
            } else {
                when (v.id) {
                    R.id.backBtn -> finish()
                    R.id.phoneCallImg -> {
                        // The phone icon toggles the number: a visible number is hidden, a hidden
                        // one is only revealed after the server allows it in
                        // VipSelectSupply.onFinish.
                        if (selectTelTv!!.visibility == View.VISIBLE) {
                            selectTelTv!!.visibility = View.GONE
                        } else {
                            showLoadingDialog("正在获取信息,请稍候...")
                            ZLApplication.getInstance().doCommand("vip_select_supply")
                        }
                    }
                    R.id.selectTelTv -> {
                        //开启拨打电话功能
                        val phoneNO = if (phoneCallImg!!.tag == null) "" else phoneCallImg!!.tag as String
                        if(!TextUtils.isEmpty(phoneNO)) {
                            // ACTION_CALL dials at once, with no dialer screen, and needs the
                            // CALL_PHONE permission; without it the permission is asked for and
                            // the call waits for the next tap.
                            val phoneIntent = Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + phoneNO))

                            PermissionUtils.checkAndRequestMorePermissions(this@DemandDetailActivity, PERMISSION_CALL, REQUEST_CALL) { startActivity(phoneIntent) }
                        }else{
                            Toast.makeText(this@DemandDetailActivity, "此商家还未添加联系方式", Toast.LENGTH_LONG).show()
                        }
                    }
                    // The two tabs swap which header icon is visible and which panel setDetailView
                    // attaches.
                    R.id.askBuyLin -> {
                        productImg!!.visibility = View.GONE
                        telImg!!.visibility = View.VISIBLE
                        setDetailView(1)
                    }
                    R.id.demandLin -> {
                        productImg!!.visibility = View.VISIBLE
                        telImg!!.visibility = View.GONE
                        setDetailView(0)
                    }
                    R.id.operationBtn -> {
                        //收藏供求
                        if (favoriteMap == null) {
                            favoriteMap = HashMap()
                        } else {
                            favoriteMap!!.clear()
                        }
                        favoriteMap!!.put("id", SharedPreFerencesTools.getUserId())
                        favoriteMap!!.put("type", 2)
                        favoriteMap!!.put("read_id", demandBean!!.id)
                        ZLApplication.getInstance().doCommand("favorite_add")
                    }
                }
            }
        }
    }

    /**
     * Returns favoriteMap as it stands when the command runs, so Click must fill it before calling
     * doCommand.
     */
    private inner class FavoriteAdd : FavoriteAddCore {
        override fun getMap(): MutableMap<String, Any>? {
            return favoriteMap
        }

        override fun onError(e: Exception) {
            ToastView.ToastShow(this@DemandDetailActivity, "收藏失败,请检查网络后重试", Toast.LENGTH_SHORT)
        }

        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * Code 1 stores the returned flag and updates the icon to match; the server message is
         * shown whatever the code.
         */
        override fun onFinish(code: Int, message: String, isFavority: Int) {
            if (code == 1) {
                demandBean!!.is_favorite = isFavority
                if (demandBean!!.is_favorite == 0) {
                    operationBtn!!.setBackgroundResource(R.drawable.icon_collection_op)
                } else {
                    operationBtn!!.setBackgroundResource(R.drawable.icon_collection_down)
                }
            }
            ToastView.ToastShow(this@DemandDetailActivity, message, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Backs the "vip_select_supply" command; its answer decides whether the phone number may be
     * shown.
     */
    private inner class VipSelectSupply : VipSelectSupplyCore {
        override fun getMap(): MutableMap<String, Any>? {
            return vipSelectMap
        }

        override fun onError(e: Exception) {
            // Closes the loading dialog opened by the phone icon click.
            dismissLoadingDialog()
            ToastView.ToastShow(this@DemandDetailActivity, "获取信息失败,请稍后重试", 0)
        }

        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * Code 1 reveals the number; any other code shows the VIP tip dialog instead.
         */
        override fun onFinish(code: Int, message: String) {
            dismissLoadingDialog()
            if (code == 1) {
                selectTelTv!!.visibility = View.VISIBLE
            } else {
                showTipDialog()
            }
        }
    }

    /**
     * Backs the "supply_my" command started in initData.
     */
    private inner class SupplyMy : SupplyMyCore {
        override fun getMap(): MutableMap<String, Any>? {
            return supplyMap
        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
        }

        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * initData only ever sets dotype to "gain", so a success here replaces demandBean with the
         * server's copy and redraws; the add/edit branch finishes the screen instead.
         */
        override fun onFinish(code: Int, message: String, myBean: MyDemandBean) {
            dismissLoadingDialog()
            if (code == 1) {
                if (MapUtil.getString(supplyMap!!, "dotype") == "add" || MapUtil.getString(supplyMap!!, "dotype") == "edit") {
                    finish()
                    ToastView.ToastShow(this@DemandDetailActivity, message, Toast.LENGTH_SHORT)
                } else {
                    demandBean = myBean
                    updateView()
                }
            } else {
                ToastView.ToastShow(this@DemandDetailActivity, message, Toast.LENGTH_SHORT)
            }
        }

    }

    /**
     * Disables the location layer enabled in initView and destroys the map view together with the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBaiduMap!!.isMyLocationEnabled = false
        mMapView!!.onDestroy()
        mMapView=null
    }

    /**
     * Each clickable view gets the shared Click handling; list rows open another listing.
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        demandLin!!.setOnClickListener(Click())
        askBuyLin!!.setOnClickListener(Click())
        phoneCallImg!!.setOnClickListener(Click())
        selectTelTv!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        // Parses the row at the tapped position into a bean, opens a new instance of this activity
        // with it and finishes this one, so listings replace each other rather than stack; no
        // "type" extra is passed, so the new screen uses the supply/demand title.
        listView!!.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            var mBean = MyDemandBean.parse(list!!.get(position))
            var intent = Intent().setClass(this@DemandDetailActivity, DemandDetailActivity::class.java!!)
            intent.putExtra("demandBean", mBean)
            startActivity(intent)
            finish()
        }
    }
}
