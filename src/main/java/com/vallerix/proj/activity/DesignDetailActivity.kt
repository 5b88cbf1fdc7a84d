/*
 * Shows one résumé in detail. It draws a ResumeBean from the launching intent straight away, then
 * asks the server for the full résumé and redraws with the bean that comes back. onCreate runs
 * initView, initData, initMonitor and initWebView in that order, because initData already draws
 * into the views that initView finds. Two inner callback objects supply the request maps resumeMap
 * and vipSelectMap to commands registered on ZLApplication under the keys "my_resume" and
 * "vip_select_resume". Their onFinish results either redraw the screen or reveal the phone number.
 * Every button except back sends a user whose id is 0 to LoginActivity.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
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
import com.vallerix.proj.adapter.AdPageAdapter
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.bll.command.detail.MyResumeCommand
import com.vallerix.proj.bll.command.detail.VipSelectResumeCommand
import com.vallerix.proj.bll.core.MyResumeCore
import com.vallerix.proj.bll.core.VipSelectResumeCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.MapViewUtils
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

/**
 * Most view fields are dereferenced with !! in listeners and callbacks, so initView must assign
 * them before any click or command result arrives.
 */
class DesignDetailActivity : BaseActivity() {

    private var title: TextView? = null
    private var backBtn: Button? = null

    private var offset = 0
    private var currIndex = 0
    private var bmpW = 0
    /**
     * Width of the display in pixels, set in initData; updateView uses it as each design image's
     * minimum height, so an image starts at least as tall as the screen is wide.
     */
    private var screenWidth = 0


    private var photoImg: ImageView? = null
    /**
     * shopView is inflated without a parent and is only attached by setDetailView(1), but its
     * children (the map and the release location text) exist and are filled even while it is
     * detached.
     */
    private var shopView: View? = null
    /**
     * Holds one inflated row per design image; updateView clears and refills it, and
     * setDetailView(0) shows it.
     */
    private var demandView: LinearLayout? = null
    private var telImg: ImageView? = null
    private var productImg: ImageView? = null
    private var designContainLin: LinearLayout? = null

    private var demandLin: RelativeLayout? = null
    private var askBuyLin: RelativeLayout? = null
    private val pagerCount = 2
    private var fragmentList: MutableList<View>? = null
    private var detailLin: LinearLayout? = null




    /**
     * Starts as the intent extra "designBean" and is replaced by the server's bean in
     * MyResume.onFinish; while it is null, updateView draws nothing and the request maps send 0 as
     * the ids.
     */
    private var rBean: ResumeBean? = null
    /**
     * Request parameters that the "my_resume" command gets from MyResume.getMap; its "dotype"
     * value also decides what MyResume.onFinish does with a successful result.
     */
    private var resumeMap: MutableMap<String, Any>? = null
    /**
     * Request parameters for "vip_select_resume", which VipSelectResume.getMap returns; they are
     * rebuilt just before each run so they carry the current rBean id.
     */
    private var vipSelectMap: MutableMap<String, Any>? = null
    private var list: List<Map<String, Any>>? = null
    private var dataMap: MutableMap<String, Any>? = null

    /**
     * builder rounds design images with radius 2, while photoBuilder rounds the avatar with radius
     * 200; both cache on disk.
     */
    private var builder: DisplayImageOptions.Builder? = null
    private var photoBuilder: DisplayImageOptions.Builder? = null
    private var pageAdapter: AdPageAdapter? = null
    private var stripTitle: MutableList<String>? = null

    private var mMapView: MapView? = null
    private var mBaiduMap: BaiduMap? = null

    private var mViewPager: ViewPager? = null
    private var webView: WebView? = null
    private var text1: TextView? = null
    private var text2: TextView? = null


    private var phoneCallImg: ImageView? = null
    private var selectTelTv: TextView? = null


    private var locationTv: TextView? = null

    private var introTv: TextView? = null
    private var positionTv: TextView? = null

    private var phoneTv: TextView? = null
    private var nickNameTv: TextView? = null
    private var wagesTv: TextView? = null
    private var educationTv: TextView? = null
    private var workTimeTv: TextView? = null
    private var releaseLocationTv: TextView? = null
    private var zhuanTypeTv: TextView? = null
    private var areaTv: TextView? = null
    private var workTyeTv: TextView? = null
    private var jiguanTv: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_design_detail)

        initView()
        initData()
        initMonitor()
        initWebView()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.setText("简历详情")
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.setVisibility(View.VISIBLE)


        // Safe cast, so mViewPager is null rather than throwing if the layout's view with this id
        // is not a ViewPager.
        mViewPager = findViewById(R.id.viewpage) as? ViewPager

        demandLin = findViewById(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById(R.id.askBuyLin) as RelativeLayout

        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView

        productImg = findViewById(R.id.productImg) as ImageView
        telImg = findViewById(R.id.telImg) as ImageView
        telImg!!.setVisibility(View.GONE)

        detailLin = findViewById(R.id.detailLin) as LinearLayout
        designContainLin = findViewById(R.id.designContainLin) as LinearLayout
        // Inflated with a null parent, so the layout root's own layout_* attributes are not
        // applied until setDetailView adds it to detailLin.
        demandView = LayoutInflater.from(this).inflate(R.layout.view_design_work, null) as LinearLayout
        shopView = LayoutInflater.from(this).inflate(R.layout.view_design_location, null)




        positionTv = findViewById(R.id.positionTv) as TextView
        introTv = findViewById(R.id.introTv) as TextView
        phoneCallImg = findViewById(R.id.phoneCallImg) as ImageView

        nickNameTv = findViewById(R.id.nickNameTv) as TextView
        photoImg = findViewById(R.id.photoImg) as ImageView
        selectTelTv = findViewById(R.id.selectTelTv) as TextView
        locationTv = findViewById(R.id.locationTv) as TextView
        // Looked up on shopView rather than the activity, because shopView is not in the window's
        // hierarchy yet and the activity's findViewById would not find it.
        releaseLocationTv = shopView!!.findViewById(R.id.releaseLocationTv) as TextView
        phoneTv = findViewById(R.id.phoneTv) as TextView
        wagesTv = findViewById(R.id.wagesTv) as TextView
        educationTv = findViewById(R.id.educationTv) as TextView
        workTimeTv = findViewById(R.id.workTimeTv) as TextView

        mMapView = shopView!!.findViewById(R.id.bmapView) as MapView
        zhuanTypeTv = findViewById(R.id.zhuanTypeTv) as TextView
        areaTv = findViewById(R.id.areaTv) as TextView
        workTyeTv = findViewById(R.id.workTyeTv) as TextView
        jiguanTv = findViewById(R.id.jiguanTv) as TextView

        // The map comes from shopView, so it is set up here even though the location tab is hidden
        // at first.
        mBaiduMap = mMapView!!.getMap()
        //开启定位图层
        mBaiduMap!!.setMyLocationEnabled(true)
        //开启室内图
        mBaiduMap!!.setIndoorEnable(true)
    }

    private fun initData() {
        screenWidth = windowManager.defaultDisplay.width
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(2))

        photoBuilder = DisplayImageOptions.Builder()
        photoBuilder!!.cacheOnDisk(true)
        photoBuilder!!.displayer(RoundedBitmapDisplayer(200))




        if (intent.extras != null) {
            rBean = intent.extras!!.get("designBean") as ResumeBean

        }


        // Draws the intent's bean at once, so the screen is filled before the server reply
        // replaces rBean.
        updateView()


        list = ArrayList()

        // Shows the design image tab first, which matches productImg being the visible indicator
        // at start.
        setDetailView(0)



        // The request map is filled before doCommand so that getMap hands over these parameters.
        // For example, member_id 15 sends {"id": 15, "dotype": "gain"}.
        ZLApplication.getInstance().addCommand("my_resume", MyResumeCommand(MyResume()))

        if (resumeMap == null) {
            resumeMap = HashMap()
        } else {
            resumeMap!!.clear()
        }
        resumeMap!!.put("id", if (rBean == null) 0 else rBean!!.member_id)
        resumeMap!!.put("dotype", "gain")

        ZLApplication.getInstance().doCommand("my_resume")

        if (vipSelectMap == null) {
            vipSelectMap = HashMap()
        } else {
            vipSelectMap!!.clear()
        }
        // Registered here with its parameters filled, but the command only runs from the phone
        // icon's click, which rebuilds this map first.
        vipSelectMap!!.put("resume_id", if (rBean == null) 0 else rBean!!.id)
        vipSelectMap!!.put("is_recharge", 1)
        vipSelectMap!!.put("id", SharedPreFerencesTools.getUserId())

        ZLApplication.getInstance().addCommand("vip_select_resume", VipSelectResumeCommand(VipSelectResume()))

    }

    private fun initMonitor() {
        // Each view gets its own Click instance, and every instance dispatches on the clicked
        // view's id.
        backBtn!!.setOnClickListener(Click())
        demandLin!!.setOnClickListener(Click())
        askBuyLin!!.setOnClickListener(Click())

        phoneCallImg!!.setOnClickListener(Click())
        selectTelTv!!.setOnClickListener(Click())
    }

    @SuppressLint("NewApi")
    private fun initWebView() {
        // webView
        var url = NetConfig.getJobDetailH5Url(SharedPreFerencesTools.getUserId().toString() + "", if (rBean == null) 0 else rBean!!.member_id)
        Logger.i("Litest", "简历详情  " + url)
        webView = findViewById(R.id.webview) as WebView
        val progressBar = findViewById<View>(R.id.progressBar)
        progressBar!!.setVisibility(View.GONE)
        val webSetting = webView!!.getSettings()
        // JavaScript is enabled and network images are not blocked, so the H5 page can run scripts
        // and show remote pictures.
        webSetting.setJavaScriptEnabled(true)
        webSetting.setBlockNetworkImage(false)
        // Mixed content mode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView!!.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }
        webView!!.loadUrl(url)
    }

    /**
     * Does nothing while rBean is null. Fields holding the literal text "null" are shown as empty,
     * so a cateName of "null" renders as "设计分类：" alone. It is called from initData and again from
     * MyResume.onFinish.
     */
    private fun updateView() {

        if (rBean != null) {
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + rBean!!.avatar, photoImg!!, photoBuilder!!.build())
            nickNameTv!!.setText("姓名: " + rBean!!.name)

            locationTv!!.setText(rBean!!.areaName)
            releaseLocationTv!!.setText("发布位置: " + rBean!!.areaName)

            introTv!!.setText(rBean!!.desc)

            val idType = rBean!!.id_type

            phoneCallImg!!.setTag(rBean!!.mobile)
            selectTelTv!!.setText(rBean!!.mobile)
            positionTv!!.setText("设计分类：" + if (rBean!!.cateName == "null") "" else rBean!!.cateName)

            phoneTv!!.setText("民族: " + if (rBean!!.zu == "null") "" else rBean!!.zu)
            wagesTv!!.setText("薪资要求: " + if (rBean!!.wagesName == "null") "" else rBean!!.wagesName)

            // Appends the birthday as a second line inside the wages view instead of using a
            // separate view.
            wagesTv!!.append("\n出生日期: " + if (rBean!!.birthday == "null") "" else rBean!!.birthday)

            educationTv!!.setText("最高学历: " + if (rBean!!.educationName == "null") "" else rBean!!.educationName)

            workTimeTv!!.setText("工作年限: " + if (rBean!!.job_year == "null") "" else rBean!!.job_year)


            zhuanTypeTv!!.setText("专业类型: " + (if (rBean!!.zhuan_type == "null") "" else rBean!!.zhuan_type))
            areaTv!!.setText("所在地区: " + (if (rBean!!.toAreaName == "null") "" else rBean!!.toAreaName))
            // An empty sheTypeName hides the work type row, but its text is still set either way.
            if (rBean!!.sheTypeName == "")
                workTyeTv!!.setVisibility(View.GONE)
            else
                workTyeTv!!.setVisibility(View.VISIBLE)
            workTyeTv!!.setText("工作类型: " + rBean!!.sheTypeName)
            jiguanTv!!.setText("籍贯: " + (if (rBean!!.home == "null") "" else rBean!!.home))

            // Centres the map on the résumé's coordinates at zoom 18 and places a location marker
            // there, provided the map view and map both exist.
            val latLng = LatLng(rBean!!.latitude, rBean!!.longitude)
            val mMapStatus = MapStatus.Builder().target(latLng)
                    .zoom(18f)
                    .build()
            val mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus)
            if (mMapView != null && mBaiduMap != null) {
                mBaiduMap!!.setMapStatus(mMapStatusUpdate)
                MapViewUtils.addMyLocation(mBaiduMap!!, rBean!!.latitude, rBean!!.longitude)
            }

            // Each img_url entry is a map whose "image_url" value is appended to RES_ROOT. A null
            // or empty list hides the whole design section.
            if (rBean!!.img_url != null && rBean!!.img_url!!.size != 0) {
                designContainLin!!.setVisibility(View.VISIBLE)
                // Clearing first keeps the second updateView call (after the server reply) from
                // adding a duplicate row for each image.
                demandView!!.removeAllViews()
                for (i in rBean!!.img_url!!.indices) {
                    Logger.i("Litest", "加载图片   " + i)
                    var designView = LayoutInflater.from(this).inflate(R.layout.view_design_detail, null)
                    var designImg = designView.findViewById(R.id.designImg) as ImageView
                    designImg.setMinimumHeight(screenWidth)
                    ImageLoader.getInstance().displayImage(
                            NetConfig.RES_ROOT + MapUtil.getString(rBean!!.img_url!![i], "image_url"), designImg,
                            builder!!.build())
                    var layoutParams: LinearLayout.LayoutParams

                    // This cast depends on designImg's parent in view_design_detail being a
                    // LinearLayout. Setting the height to WRAP_CONTENT lets the loaded bitmap set
                    // the height, with screenWidth as the floor.
                    layoutParams = designImg.getLayoutParams() as LinearLayout.LayoutParams
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    designImg.setLayoutParams(layoutParams)


                    demandView!!.addView(designView)

                }

            } else {
                designContainLin!!.setVisibility(View.GONE)
            }

        }

    }

    /**
     * Shown when the user is not a VIP or has no lookups left; OK opens VipActivity and closes the
     * dialog.
     */
    private fun showTipDialog() {
        val dialog = ReviewDialog.getGoDialog(this@DesignDetailActivity,
                resources.getString(R.string.dialog_buy_vip_tip))
        val okBtn = dialog.findViewById(R.id.ok) as Button
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val intent = Intent()
                intent.setClass(this@DesignDetailActivity, VipActivity::class.java)
                startActivity(intent)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Index 0 shows the design images and any other index shows the location view. Clearing first
     * keeps only one tab's view in detailLin and detaches the view before it is added again.
     */
    private fun setDetailView(index: Int) {
        detailLin!!.removeAllViews()
        if (index == 0) {
            detailLin!!.addView(demandView)

        } else {
            detailLin!!.addView(shopView)
        }
    }


    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            PublicTools.closeBoard(this@DesignDetailActivity, v)
            // A user id of 0 counts as not logged in; back is the only action allowed without
            // logging in.
            if (v.id != R.id.backBtn && SharedPreFerencesTools.getUserId() == 0) {
                val intent = Intent()
                intent.setClass(this@DesignDetailActivity, LoginActivity::class.java)
                startActivity(intent)
                return
            }
            when (v.id) {

                R.id.demandLin -> {
                    telImg!!.setVisibility(View.GONE)
                    productImg!!.setVisibility(View.VISIBLE)
                    setDetailView(0)
                }
                R.id.askBuyLin -> {
                    telImg!!.setVisibility(View.VISIBLE)
                    productImg!!.setVisibility(View.GONE)
                    setDetailView(1)
                }
                R.id.selectTelTv -> {

                    // The number comes from the tag that updateView sets on phoneCallImg. An empty
                    // or missing tag shows a toast instead of dialling.
                    var phoneNO = if (phoneCallImg!!.getTag() == null) "" else phoneCallImg!!.getTag() as String
                    if (!TextUtils.isEmpty(phoneNO)) {
                        // ACTION_CALL dials directly without opening the dialer, which needs the
                        // CALL_PHONE permission.
                        val phoneIntent = Intent(
                                "android.intent.action.CALL", Uri.parse("tel:" + phoneNO))
                        startActivity(phoneIntent)
                    } else {
                        Toast.makeText(this@DesignDetailActivity, "此商家还未添加联系方式", Toast.LENGTH_LONG).show()
                    }
                }
                // Tapping the icon while the number is shown hides it. Otherwise a VIP flag of 1
                // and a remaining query count above 0 start the lookup, and a successful reply
                // shows the number in VipSelectResume.onFinish.
                R.id.phoneCallImg -> if (selectTelTv!!.getVisibility() == View.VISIBLE) {
                    selectTelTv!!.setVisibility(View.GONE)
                } else {


                    if (SharedPreFerencesTools.getIsVip() == 1 && SharedPreFerencesTools.getRemainQueryVip() > 0) {
                        showLoadingDialog("正在获取信息,请稍候...")
                        // Rebuilt on each tap so the request uses the id of the current rBean,
                        // which may have come from the server after initData ran.
                        if (vipSelectMap == null) {
                            vipSelectMap = HashMap()
                        } else {
                            vipSelectMap!!.clear()
                        }
                        vipSelectMap!!.put("resume_id", if (rBean == null) 0 else rBean!!.id)
                        vipSelectMap!!.put("is_recharge", 1)
                        vipSelectMap!!.put("id", SharedPreFerencesTools.getUserId())

                        ZLApplication.getInstance().doCommand("vip_select_resume")
                    } else {
                        showTipDialog()
                    }
                }
                R.id.backBtn -> this@DesignDetailActivity.finish()
                else -> {
                }
            }
        }
    }

    //获取简历详情
    private inner class MyResume : MyResumeCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Returns the field itself, so whatever resumeMap holds when the command reads it is what
         * gets sent.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return resumeMap
        }

        /**
         * Code 1 means success. Because this class only ever sets dotype to "gain", success
         * replaces rBean and redraws; any other dotype closes the screen and shows the message.
         * Any other code just shows the server's message.
         */
        override fun onFinish(code: Int, message: String, resumeBean: ResumeBean) {
            dismissDialog()
            if (code == 1) {
                if (MapUtil.getString(resumeMap!!, "dotype") == "gain") {
                    rBean = resumeBean
                    updateView()
                } else {
                    finish()
                    ToastView.ToastShow(this@DesignDetailActivity, message, 0)
                }
            } else {
                ToastView.ToastShow(this@DesignDetailActivity, message, 0)
            }
        }

        /**
         * A failed request only dismisses the dialog and leaves the intent data on screen.
         */
        override fun onError(e: Exception) {
            dismissDialog()
        }

    }

    /**
     * Turns off the location layer and destroys the map view. mMapView is nulled afterwards, so
     * updateView's null check skips the map if it is called late.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBaiduMap!!.setMyLocationEnabled(false)
        mMapView!!.onDestroy()
        mMapView = null
    }

    //VIP查看简历联系方式
    private inner class VipSelectResume : VipSelectResumeCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any>? {
            return vipSelectMap
        }

        /**
         * Code 1 reveals the phone number text; any other code shows the server's message and
         * leaves it hidden.
         */
        override fun onFinish(code: Int, message: String) {
            dismissLoadingDialog()
            if (code == 1) {
                selectTelTv!!.setVisibility(View.VISIBLE)
            } else {
                ToastView.ToastShow(this@DesignDetailActivity, message, 0)
            }
        }

        /**
         * On failure the number stays hidden and a fixed retry message is shown.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@DesignDetailActivity, "获取信息失败,请稍后重试", 0)
        }

    }


}
