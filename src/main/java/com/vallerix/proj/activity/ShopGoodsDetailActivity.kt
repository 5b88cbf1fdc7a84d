/*
 * Shows one goods item in a single screen: a photo carousel, a spec grid and a size grid, a
 * swappable lower panel (description, evaluations, or shop info with a map), and buttons to
 * favorite, order or open the shop. onCreate runs initView, initData and initMonitor in that
 * order. initData takes goodsBean from the intent, renders it, starts an auto-scroll thread, and
 * fires the "goods_detail" command; its GoodsDetail callback replaces goodsBean and calls
 * updateView again. The carousel thread, viewHandler and MyListener share atomicInteger and the
 * imageViews dots, and onDestroy stops that thread. The size and spec grids keep their selected
 * index in their container's tag.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.AdPageAdapter
import com.vallerix.proj.adapter.GoodsRecommandAdapter
import com.vallerix.proj.adapter.LeaveMessageAdapter
import com.vallerix.proj.bean.AdvertPictureBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bean.GoodsSizeBean
import com.vallerix.proj.bean.GoodsSpecBean
import com.vallerix.proj.bll.command.detail.FavoriteAddCommand
import com.vallerix.proj.bll.command.detail.GoodsDetailCommand
import com.vallerix.proj.bll.core.FavoriteAddCore
import com.vallerix.proj.bll.core.GoodsDetailCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.MapViewUtils
import com.vallerix.proj.view.MyListView
import com.vallerix.proj.view.ToastView

import java.text.DecimalFormat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Most fields are view references bound once in initView. The state that changes afterwards is
 * goodsBean, the tags of sizeLin and specLin, atomicInteger, imageViews and viewList.
 */
class ShopGoodsDetailActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null
    private var demandLin: RelativeLayout? = null
    private var askBuyLin: RelativeLayout? = null
    private var shopDetailLin: RelativeLayout? = null// 商铺详情
    private var shopDetailImg: ImageView? = null////////////商铺详情箭头
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var text3: TextView? = null
    private var shopLin: LinearLayout? = null// 进店铺
    private var submmitBtn: Button? = null// 显示底部规格详情
    /**
     * Read by viewHandler on the main thread to move the carousel to the index posted by the
     * auto-scroll thread.
     */
    internal var viewPager: ViewPager? = null
    private var viewGroup: ViewGroup? = null
    /**
     * Dot indicators, one per carousel page, rebuilt by initViewPager. atomicOption uses its size
     * to wrap the counter, and onPageSelected indexes it.
     */
    private var imageViews: Array<ImageView?>? = null
    private var imageView: ImageView? = null
    private var adapter: GoodsRecommandAdapter? = null
    private var viewPageAdapter: AdPageAdapter? = null
    /**
     * The same list object is handed to AdPageAdapter, so clearing and refilling it in
     * initViewPager changes the pager's pages once notifyDataSetChanged is called.
     */
    private var viewList: ArrayList<View>? = null
    private var tipLin: LinearLayout? = null// 提示View
    private var mListView: MyListView? = null // 消息对应listView
    private var childListView: MyListView? = null// 底部商品描述对应的商品推荐
    private var mAdapter: LeaveMessageAdapter? = null
    private var builder: DisplayImageOptions.Builder? = null
    /**
     * Constant true, checked by the carousel loop on every pass.
     */
    internal val isContinue = true
    /**
     * Page index that the carousel shows next. It is written from the carousel thread in
     * atomicOption and from the main thread in onPageSelected, hence the atomic type.
     */
    internal val atomicInteger = AtomicInteger(0)
    /**
     * Volatile so the carousel thread sees the false that onDestroy writes on the main thread.
     */
    @Volatile
    private var carouselRunning = true
    private var carouselThread: Thread? = null
    private var advertList: MutableList<AdvertPictureBean>? = null// 广告页列表
    private var viewPageView: View? = null
    private var list: MutableList<String>? = null
    /**
     * The evaluations panel. mView, shopView and demandView are inflated once, and setDetailView
     * attaches one of them at a time to detailLin.
     */
    private var mView: View? = null
    private var shopView: View? = null
    private var demandView: View? = null
    private var textViewTip: TextView? = null
    private var detailLin: LinearLayout? = null// 详情父布局
    private var standardLin: LinearLayout? = null// item布局
    private var standardImg: ImageView? = null
    private var productImg: ImageView? = null// 产品详情箭头
    private var telImg: ImageView? = null// 联系我们箭头
    private var specNameLin: LinearLayout? = null
    private var goodSpecNameTv: TextView? = null
    internal var goodsSpecPriceTv: TextView? = null
    private var goodsSpecNoTv: TextView? = null
    private var collectionImg: ImageView? = null
    private var mMapView: MapView? = null
    private var mBaiduMap: BaiduMap? = null
    private var home_rel: RelativeLayout? = null// 设置ViewPage Rel布局
    private var specRel: RelativeLayout? = null// 选择规格Rel布局

    /**
     * Screen width in pixels. It sets the carousel height, the design image heights and the width
     * of each size and spec cell.
     */
    private var screenWidth: Int = 0
    private var desImgLin: LinearLayout? = null// 设计图
    private var goodTitleTv: TextView? = null
    private var goodDescTv: TextView? = null// 商家名字
    internal var priceTv: TextView? = null// 商品价格
    private var descTv: TextView? = null// 商品详情描述
    private var releaseLocationTv: TextView? = null// 商家地址

    private var webView: WebView? = null
    private var goodsSizeLin: LinearLayout? = null// 尺码父布局
    private var serviceLinear: LinearLayout? = null// 服务布局
    /**
     * Holds the size grid. Its tag stores the selected size index as an Int, starting at 0 and
     * changed by the cell click listeners.
     */
    internal var sizeLin: LinearLayout? = null// 勾选尺码
    /**
     * Holds the spec grid. Its tag stores the selected spec index, the same way sizeLin does.
     */
    internal var specLin: LinearLayout? = null// 勾选规格

    private var param: LinearLayout.LayoutParams? = null
    /**
     * Starts as the "goodsBean" intent extra and is replaced by the server's bean in
     * GoodsDetail.onFinish when the code is 1.
     */
    internal var goodsBean: GoodsBean? = null

    /**
     * Formats prices with two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    internal val df = DecimalFormat("######0.00")
    /**
     * Constant true; it is the first condition of the carousel loop.
     */
    internal val bool = true
    internal var goodsSpecImg: ImageView? = null// 顶部选择规格材质,点击phtoImg设置商品图片
    private var goodsSpecLin: LinearLayout? = null//规格
    internal var specTv: TextView? = null//规格内容


    /**
     * Recommendation rows taken from goodsBean.goodSameMapList in updateView. The value is null
     * until then.
     */
    private var goodsRecommandList: List<Map<String, Any?>>? = null//商品推荐

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_goods_detail)
        initView()
        initData()
        initMonitor()
    }


    /**
     * Binds the views and inflates the three detail panels without a parent, so setDetailView can
     * attach them later. Then sizes the carousel container.
     */
    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "设备材料"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        viewGroup = findViewById<View>(R.id.viewGroup) as ViewGroup
        operationBtn = findViewById<View>(R.id.operationBtn) as Button
        // The share button stays hidden, but it still gets its icon and a 25dp square size below.
        operationBtn!!.visibility = View.GONE
        operationBtn!!.setBackgroundResource(R.drawable.icon_share)

        goodSpecNameTv = findViewById<View>(R.id.goodSpecNameTv) as TextView
        goodsSpecPriceTv = findViewById<View>(R.id.goodsSpecPriceTv) as TextView
        goodsSpecNoTv = findViewById<View>(R.id.goodsSpecNoTv) as TextView
        specNameLin = findViewById<View>(R.id.specNameLin) as LinearLayout
        collectionImg = findViewById<View>(R.id.collectionImg) as ImageView
        val lParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams

        shopDetailLin = findViewById<View>(R.id.shopDetailLin) as RelativeLayout
        shopDetailImg = findViewById<View>(R.id.shopDetailImg) as ImageView
        demandLin = findViewById<View>(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById<View>(R.id.askBuyLin) as RelativeLayout
        text1 = findViewById<View>(R.id.text1) as TextView
        text2 = findViewById<View>(R.id.text2) as TextView
        text3 = findViewById<View>(R.id.text3) as TextView
        productImg = findViewById<View>(R.id.productImg) as ImageView
        telImg = findViewById<View>(R.id.telImg) as ImageView
        // Only the product arrow starts visible, which matches setDetailView(0) in initData
        // showing the description panel first.
        telImg!!.visibility = View.GONE
        shopDetailImg!!.visibility = View.GONE
        standardLin = findViewById<View>(R.id.standardLin) as LinearLayout
        standardImg = findViewById<View>(R.id.standardImg) as ImageView
        shopLin = findViewById<View>(R.id.shopLin) as LinearLayout
        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button
        // 规格底部详情
        detailLin = findViewById<View>(R.id.detailLin) as LinearLayout
        // 详情View
        demandView = LayoutInflater.from(this).inflate(R.layout.view_good_desc, null)
        // 商家详情View
        shopView = LayoutInflater.from(this).inflate(R.layout.view_good_shop_desc, null)
        // Inflated with a null parent, like the other two panels, because each panel must be free
        // to be added to detailLin.
        mView = LayoutInflater.from(this).inflate(R.layout.view_leave_message, null)
        tipLin = mView!!.findViewById<View>(R.id.tipLin) as LinearLayout
        textViewTip = mView!!.findViewById<View>(R.id.textViewTip) as TextView
        // The tip stays hidden until updateView finds no evaluations.
        tipLin!!.visibility = View.GONE
        textViewTip!!.text = resources.getString(R.string.tip_evaluation)
        mListView = mView!!.findViewById<View>(R.id.mListView) as MyListView
        childListView = shopView!!.findViewById<View>(R.id.childListView) as MyListView
        goodTitleTv = findViewById<View>(R.id.goodTitleTv) as TextView
        goodDescTv = findViewById<View>(R.id.goodDescTv) as TextView
        priceTv = findViewById<View>(R.id.priceTv) as TextView
        desImgLin = demandView!!.findViewById<View>(R.id.desImgLin) as LinearLayout
        descTv = demandView!!.findViewById<View>(R.id.descTv) as TextView
        releaseLocationTv = shopView!!.findViewById<View>(R.id.releaseLocationTv) as TextView
        goodsSizeLin = findViewById<View>(R.id.goodsSizeLin) as LinearLayout
        goodsSizeLin!!.visibility = View.GONE
        sizeLin = findViewById<View>(R.id.sizeLin) as LinearLayout
        specLin = findViewById<View>(R.id.specLin) as LinearLayout
        goodsSpecLin = findViewById<View>(R.id.goodsSpecLin) as LinearLayout
        goodsSpecImg = findViewById<View>(R.id.goodsSpecImg) as ImageView
        specTv = findViewById<View>(R.id.specTv) as TextView
        collectionLin = findViewById<View>(R.id.collectionLin) as LinearLayout
        webView = demandView!!.findViewById<View>(R.id.webView) as WebView

        // The map sits inside shopView, so it exists and gets centered in updateView even while
        // the shop panel is not attached.
        mMapView = shopView!!.findViewById<View>(R.id.bmapView) as MapView
        mBaiduMap = mMapView!!.map
        // 开启定位图层
        mBaiduMap!!.isMyLocationEnabled = true
        // 开启室内图
        mBaiduMap!!.setIndoorEnable(true)

        specRel = findViewById<View>(R.id.specRel) as RelativeLayout
        specRel!!.visibility = View.GONE
        home_rel = findViewById<View>(R.id.home_rel) as RelativeLayout
        // 设置顶部ViewPager高度，属性，由于宽度是全屏，和手机型号改变而变化，所有高度设置按照此操作
        val dm = windowManager.defaultDisplay
        screenWidth = dm.width
        val linearParams = home_rel!!.layoutParams as LinearLayout.LayoutParams
        linearParams.width = screenWidth
        // Height is three quarters of the width; with a 1080 px wide screen the carousel is 810 px
        // tall.
        linearParams.height = screenWidth * 3 / 4//屏幕封面比例3:4
        lParams.setMargins(0, 0, 0, 0)
        home_rel!!.layoutParams = linearParams
    }

    /**
     * Sets up image options, adapters, the pager and the carousel thread. It renders the intent's
     * bean and then asks the server for fresh detail. photoBuilder is created first because
     * updateView, initViewPager and the grids all call photoBuilder.build().
     */
    private fun initData() {
        val dm = windowManager.defaultDisplay
        screenWidth = dm.width
        photoBuilder = DisplayImageOptions.Builder()
        photoBuilder!!.cacheOnDisk(true)
        photoBuilder!!.displayer(RoundedBitmapDisplayer(2))
        // Reads the bean under the "goodsBean" key. Without extras, goodsBean stays null until the
        // server reply arrives.
        if (intent.extras != null) {
            goodsBean = intent.extras!!.get("goodsBean") as GoodsBean
        }
        // 底部商家详情的listView适配器
        list = ArrayList()
        list!!.add("")
        list!!.add("")
        adapter = GoodsRecommandAdapter(this@ShopGoodsDetailActivity)
        // goodsRecommandList is still null here, so the recommendation list starts with null data
        // until updateView supplies goodSameMapList.
        adapter!!.setData(goodsRecommandList as List<Map<String, Any>>?)
        childListView!!.adapter = adapter
        mAdapter = LeaveMessageAdapter(this@ShopGoodsDetailActivity, screenWidth)
        // The evaluation list starts with null data; updateView later passes goodsBean.evaList.
        mAdapter!!.setData(null)
        mListView!!.adapter = mAdapter
        param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        param!!.setMargins(0, PublicTools.dip2px(0), 0, PublicTools.dip2px(15))
        viewList = ArrayList<View>()
        viewPageAdapter = AdPageAdapter()
        viewPageAdapter!!.setData(viewList)
        viewPager!!.adapter = viewPageAdapter
        viewPager!!.offscreenPageLimit = 1
        viewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        // MyListener keeps the dot indicators and atomicInteger in step with manual swipes.
        viewPager!!.setOnPageChangeListener(MyListener())
        viewPager!!.currentItem = 0
        updateAdvertData()// 获取广告页
        // Builds pages from the intent's bean so pictures show before the server replies.
        // updateView rebuilds them from the new bean.
        initViewPager()
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        // 设置线程
        carouselThread = Thread(object : Runnable {
            override fun run() {
                // The loop runs until onDestroy clears carouselRunning. It only posts the page
                // index; the page change itself runs on the main thread in viewHandler. goodsBean
                // is read here without a null check, so it has to have come from the intent extras.
                while (bool && carouselRunning) {
                    if (isContinue) {
                        if (null != goodsBean!!.picList && goodsBean!!.picList!!.size != 0) {
                            // The page index travels as the message's what field. It is sent
                            // before atomicOption advances the counter, so the first message
                            // selects page 0 and the next one, five seconds later, selects page 1.
                            viewHandler.sendEmptyMessage(atomicInteger.get())
                            atomicOption()
                        }
                    }
                }
            }
        })
        carouselThread!!.start()

        // The description panel is shown first, matching the arrow visibility set in initView.
        setDetailView(0)
        // Renders the intent's bean right away; the same method runs again when the detail request
        // finishes.
        updateView()
        // 设备资料详情
        showLoadingDialog("正在加载数据，请稍候...")
        // The map is reused across calls and cleared, because GoodsDetail.getMap returns this same
        // object to the command.
        if (detailMap == null) {
            detailMap = HashMap<String, Any?>()
        } else {
            detailMap!!.clear()
        }
        // Sends goods id 0 when no bean came with the intent.
        detailMap!!.put("goods_id", if (goodsBean == null) 0 else goodsBean!!.goods_id)
        detailMap!!.put("id", SharedPreFerencesTools.getUserId())
        // Registers the command under "goods_detail" with a GoodsDetail callback and runs it. The
        // callback supplies detailMap as parameters and handles the reply.
        ZLApplication.getInstance().addCommand("goods_detail", GoodsDetailCommand(GoodsDetail()))
        ZLApplication.getInstance().doCommand("goods_detail")
        // 我的收藏操作
        ZLApplication.getInstance().addCommand("favorite_add", FavoriteAddCommand(FavoriteAdd()))
    }

    /**
     * Every clickable view gets its own Click instance. Click keeps no state and dispatches on the
     * view id, so the instances behave the same.
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        standardLin!!.setOnClickListener(Click())
        standardImg!!.setOnClickListener(Click())
        demandLin!!.setOnClickListener(Click())
        askBuyLin!!.setOnClickListener(Click())
        shopDetailLin!!.setOnClickListener(Click())
        shopLin!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
        collectionLin!!.setOnClickListener(Click())
    }

    /**
     * Does nothing while goodsBean is null. Otherwise it rebuilds the grids, prices, texts, map
     * position, carousel pages and design images from the current bean, so calling it again after
     * the server reply replaces what the intent's bean showed.
     */
    private fun updateView() {
        if (null != goodsBean) {
            // setGoodsSpec resets the spec selection to index 0, which is why the prices below are
            // read from specList[0].
            setGoodsSpec()
            setGoodsSize()
            // With specs, both price labels show the first spec's price, e.g. 99.9 shows as "￥
            // 99.90". Without specs, they show the bean's own price and the spec rows are hidden.
            if (null != goodsBean!!.specList && goodsBean!!.specList!!.size != 0) {
                specRel!!.visibility = View.VISIBLE
                specNameLin!!.visibility = View.VISIBLE
                goodsSpecPriceTv!!.text = "￥ " + df.format(goodsBean!!.specList!![0].price)
                priceTv!!.text = "￥ " + df.format(goodsBean!!.specList!![0].price)
            } else {
                specRel!!.visibility = View.GONE
                specNameLin!!.visibility = View.GONE
                goodsSpecPriceTv!!.text = "￥ " + df.format(goodsBean!!.price)
                priceTv!!.text = "￥ " + df.format(goodsBean!!.price)
            }
            // 是否被收藏
            if (goodsBean!!.is_favorite == 0) {
                collectionImg!!.setImageResource(R.drawable.icon_shop_collection)
            } else {
                collectionImg!!.setImageResource(R.drawable.icon_collection_xin_down)
            }
            // 底部弹出的规格详情
            goodSpecNameTv!!.text = goodsBean!!.goods_name//设置材质栏
            goodsSpecNoTv!!.text = "" //设置的材质编号
            // 上拉商家和产品详情
            goodTitleTv!!.text = goodsBean!!.goods_name
            goodDescTv!!.text = goodsBean!!.goods_names
            // The description is rendered twice: as Html in descTv, and in the WebView with
            // CSS_STYLE prepended so tables and images fit the screen width.
            descTv!!.text = Html.fromHtml(goodsBean!!.description)
            webView!!.loadDataWithBaseURL(null, CSS_STYLE + goodsBean!!.description, "text/html", "utf-8", null)
            // 设置适配器
            goodsRecommandList = goodsBean!!.goodSameMapList
            adapter!!.setData(goodsRecommandList as List<Map<String, Any>>?)
            adapter!!.notifyDataSetChanged()
            mAdapter!!.setData(goodsBean!!.evaList)
            // The "no evaluations" tip shows when evaList is null or empty.
            if (goodsBean!!.evaList == null || goodsBean!!.evaList!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
            // 商家地址
            releaseLocationTv!!.text = "名称: ${goodsBean!!.shop_name}\n电话: ${goodsBean!!.shop_phone}\n" + "地址: ${goodsBean!!.shop_address}"
            // 百度地图
            val mLatlng = LatLng(goodsBean!!.latitude, goodsBean!!.longitude)
            val mMapStatus = MapStatus.Builder().target(mLatlng).zoom(18f).build()
            val mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus)
            if (mBaiduMap != null) {
                mBaiduMap!!.setMapStatus(mMapStatusUpdate)
            }
            // 加载所选材质图片
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + goodsBean!!.img_url, goodsSpecImg!!, photoBuilder!!.build())
            MapViewUtils.addMyLocation(mBaiduMap, goodsBean!!.latitude, goodsBean!!.longitude)
            // Rebuilds the carousel from the current bean's picList.
            initViewPager()

            if (null != goodsBean!!.sizeList && goodsBean!!.sizeList!!.size != 0) {
                goodsSizeLin!!.visibility = View.VISIBLE
            } else {
                goodsSizeLin!!.visibility = View.GONE
            }
            if (null != goodsBean!!.specList && goodsBean!!.specList!!.size != 0) {
                specTv!!.text = goodsBean!!.specList!![0].desc
                goodsSpecLin!!.visibility = View.VISIBLE
            } else {
                goodsSpecLin!!.visibility = View.GONE
            }
            // Cleared first so a second updateView does not duplicate images. The do-while ends
            // when i++ compares equal to len - 1: with 3 pictures it runs for i = 0, 1 and 2.
            if (null != goodsBean!!.picList && goodsBean!!.picList!!.size != 0) {
                var i = 0
                desImgLin!!.removeAllViews()
                val len = goodsBean!!.picList!!.size
                do {
                    Logger.i("Litest","加载图片   $i")
                    val designView = LayoutInflater.from(this@ShopGoodsDetailActivity).inflate(R.layout.view_design_detail, null)
                    val designImg: ImageView = designView!!.findViewById<View>(R.id.designImg) as ImageView
                    ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + goodsBean!!.picList!![i].image_url, designImg, photoBuilder!!.build())
                    val designParam = designImg.layoutParams as LinearLayout.LayoutParams
                    // Each design image is two thirds of the screen width tall, e.g. 720 px on a
                    // 1080 px wide screen.
                    designParam.height = screenWidth * 2 / 3
                    designImg.layoutParams = designParam
                    desImgLin!!.addView(designView)
                } while (i++ != len - 1)
            }
        }
    }

    /**
     * 设置详情View
     *
     * @param index
     */
    private fun setDetailView(index: Int) {
        // A view can have only one parent, so the current panel is removed before another is
        // added. 0 shows the description, 1 shows the evaluations, and any other value shows the
        // shop panel.
        detailLin!!.removeAllViews()
        if (index == 0) {//产品
            detailLin!!.addView(demandView)
        } else if (index == 1) {//评价
            detailLin!!.addView(mView)
        } else {//商家详情
            detailLin!!.addView(shopView)
        }
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // Rebuilds the page list in place, because viewPageAdapter holds this same list.
        if (viewList == null) {
            viewList = ArrayList<View>()
        } else {
            viewList!!.clear()
        }
        if (null != goodsBean!!.picList && goodsBean!!.picList!!.size != 0) {
            viewPager!!.setBackgroundResource(R.color.white)
            var i = 0
            val len = goodsBean!!.picList!!.size
            do {
                viewPageView = LayoutInflater.from(this@ShopGoodsDetailActivity).inflate(R.layout.view_page_layout, null)
                val viewPageRel: RelativeLayout = viewPageView!!.findViewById<View>(R.id.viewPageRel) as RelativeLayout
                val viewPageImg: ImageView = viewPageView!!.findViewById<View>(R.id.viewPageImg) as ImageView
                val viewPageTxt: TextView = viewPageView!!.findViewById<View>(R.id.viewPageTxt) as TextView
                ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + goodsBean!!.picList!![i].image_url, viewPageImg, photoBuilder!!.build())
                viewPageTxt.visibility = View.GONE
                // The text view is hidden; it only carries the picture's sort_order.
                viewPageTxt.text = goodsBean!!.picList!![i].sort_order.toString() + ""
                viewPageImg.setOnClickListener { }

                viewList!!.add(viewPageView!!)
            } while (i++ != len - 1)
            // A single page hides the dot row.
            if (viewList == null || viewList!!.size == 1) {
                viewGroup!!.visibility = View.GONE
            }
            // One dot per page. Dot 0 starts with the selected drawable to match currentItem 0.
            imageViews = arrayOfNulls<ImageView>(viewList!!.size)
            val linearParams = LinearLayout.LayoutParams(PublicTools.dip2px(8), PublicTools.dip2px(8))
            linearParams.setMargins(PublicTools.dip2px(2), PublicTools.dip2px(2), PublicTools.dip2px(2), PublicTools.dip2px(2))
            var i2 = 0
            viewGroup!!.removeAllViews()
            while (i2 <= viewList!!.size - 1) {
                imageView = ImageView(this@ShopGoodsDetailActivity)
                imageViews!![i2] = imageView!!
                if (i2 == 0) {
                    imageViews!![i2]!!.setBackgroundResource(R.drawable.viewpage_select_img_down)//小点
                } else {
                    imageViews!![i2]!!.setBackgroundResource(R.drawable.viewpage_select_img_up)
                }
                viewGroup!!.addView(imageViews!![i2], linearParams)
                if (i2 == viewList!!.size - 1) {
                    break
                }
                i2++
            }

            // The adapter gets the refilled list and is told to redraw, so the pager shows the new
            // pages.
            viewPageAdapter!!.setData(viewList)
            viewPageAdapter!!.notifyDataSetChanged()
        } else {// 无数据为默认Ad Img
            // Without pictures, the pager shows a placeholder background, and the dots and page
            // list are left as they were after clearing.
            viewPager!!.setBackgroundResource(R.drawable.icon_home_pic)
        }
    }

    /**
     * 设置ViewPage循环参数
     */
    internal fun atomicOption() {
        // Advances the auto-scroll counter. Once it passes the last dot index it wraps back to
        // 0. With 4 images, the count goes 0, 1, 2, 3, then 4 drops back to 0.
        atomicInteger.incrementAndGet()
        // The wrap needs dots to exist. While imageViews is null or empty, the counter keeps
        // growing.
        if (imageViews != null && imageViews!!.size != 0 && atomicInteger.get() > imageViews!!.size - 1) {
            atomicInteger.set(0)
        }
        // Sleeping here paces the carousel at one page every five seconds. The interrupt from
        // onDestroy ends the sleep early; the exception is swallowed and the loop then sees
        // carouselRunning as false.
        try {
            Thread.sleep(5000)
        } catch (e: InterruptedException) {
        }

    }

    /**
     * 模拟广告数据
     */
    private fun updateAdvertData() {
        // Clears and refills the list with two entries; both indices get the same picture and
        // title.
        if (advertList == null) {
            advertList = ArrayList<AdvertPictureBean>()
        } else {
            advertList!!.clear()
        }
        for (i in 0..1) {
            val bean = AdvertPictureBean()
            when (i) {
                0 -> {
                    bean.pictureId = R.drawable.icon_home_pic
                    bean.title = "示例商城"
                }
                1 -> {
                    bean.pictureId = R.drawable.icon_home_pic
                    bean.title = "示例商城"
                }
            }
            advertList!!.add(bean)
        }
    }

    private inner class MyListener : ViewPager.OnPageChangeListener {
        override fun onPageSelected(arg0: Int) {
            var arg0 = arg0
            // Indices above 2 are reduced modulo the page count, e.g. 5 with 4 pages becomes 1.
            // This keeps the index inside imageViews.
            if (arg0 > 2) {
                arg0 = arg0 % viewList!!.size
            }
            // Syncing the counter makes auto-scroll continue from the page the user swiped to, not
            // from where the thread was.
            atomicInteger.getAndSet(arg0)
            // 切换点颜色
            for (i in imageViews!!.indices) {
                // Each pass marks the selected dot, and every other dot is reset to the unselected
                // drawable.
                imageViews!![arg0]!!.setBackgroundResource(R.drawable.viewpage_select_img_down)
                if (arg0 != i) {
                    imageViews!![i]!!.setBackgroundResource(R.drawable.viewpage_select_img_up)
                }
            }
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
        }

        override fun onPageScrollStateChanged(arg0: Int) {
        }
    }

    /**
     * 点击事件监听类
     *
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Hides the soft keyboard before handling any click.
            PublicTools.closeBoard(this@ShopGoodsDetailActivity, v)
            // Back, the three panel tabs and the shop link work without login. The spec sheet,
            // submit and collection need a non-zero user id; without one, the click opens
            // LoginActivity.
            if ((v.id == R.id.backBtn || v.id == R.id.demandLin || v.id == R.id.askBuyLin || v.id == R.id.shopDetailLin || v.id == R.id.shopLin)
                    || SharedPreFerencesTools.getUserId() != 0) {
                when (v.id) {
                    R.id.backBtn -> finish()
                    R.id.demandLin -> {
                        setDetailView(0)
                        productImg!!.visibility = View.VISIBLE
                        telImg!!.visibility = View.GONE
                        shopDetailImg!!.visibility = View.GONE
                    }
                    R.id.askBuyLin -> {
                        setDetailView(1)
                        productImg!!.visibility = View.GONE
                        telImg!!.visibility = View.VISIBLE
                        shopDetailImg!!.visibility = View.GONE
                    }
                    R.id.shopDetailLin -> {
                        setDetailView(2)
                        productImg!!.visibility = View.GONE
                        telImg!!.visibility = View.GONE
                        shopDetailImg!!.visibility = View.VISIBLE
                    }
                    // Tapping standardImg opens the spec sheet, and tapping the sheet itself
                    // closes it.
                    R.id.standardImg -> standardLin!!.visibility = View.VISIBLE
                    R.id.standardLin -> standardLin!!.visibility = View.GONE
                    R.id.shopLin -> {
                        //进我的店铺，店铺id
                        val sId: Int
                        // A missing bean or store id 0 shows a "shop does not exist" toast and
                        // opens nothing.
                        sId = if (goodsBean == null) 0 else goodsBean!!.store_id
                        if (sId == 0) {
                            ToastView.ToastShow(this@ShopGoodsDetailActivity, "商铺不存在", Toast.LENGTH_SHORT)
                            return
                        }
                        standardLin!!.visibility = View.GONE
                        val intent = Intent().setClass(this@ShopGoodsDetailActivity, ShopsDetailActivity::class.java)
                        intent.putExtra("storeId", sId)
                        startActivity(intent)
                    }
                    R.id.submmitBtn -> {
                        // The first tap opens the spec sheet. A tap while the sheet is visible
                        // closes it and opens OrderPayActivity with goodsBean, whose specs and
                        // sizes carry the isSeclect flags set by the grids.
                        if (standardLin!!.visibility == View.VISIBLE) {//下单页面
                            standardLin!!.visibility = View.GONE

                            val intent = Intent().setClass(this@ShopGoodsDetailActivity, OrderPayActivity::class.java)
                            intent.putExtra("goodsBean", goodsBean)
                            startActivity(intent)
                        } else {
                            standardLin!!.visibility = View.VISIBLE
                        }
                    }
                    R.id.collectionLin -> {// 设备材料收藏
                        // Parameters for "favorite_add": the user id, type 1 and the goods id as
                        // read_id. FavoriteAdd.getMap returns this map.
                        if (favoriteMap == null) {
                            favoriteMap = HashMap<String, Any?>()
                        } else {
                            favoriteMap!!.clear()
                        }
                        favoriteMap!!.put("id", SharedPreFerencesTools.getUserId())
                        favoriteMap!!.put("type", 1)
                        favoriteMap!!.put("read_id", goodsBean!!.goods_id)
                        // 其他页面可能已用同一命令名注册，执行前重新注册为本页面的
                        ZLApplication.getInstance().addCommand("favorite_add", FavoriteAddCommand(FavoriteAdd()))
                        ZLApplication.getInstance().doCommand("favorite_add")
                    }
                }
            } else {
                val intent = Intent().setClass(this@ShopGoodsDetailActivity, LoginActivity::class.java)
                this@ShopGoodsDetailActivity.startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Prepended to the description HTML in the WebView. It forces tables and images to full
         * width with auto image height and sets the paragraph color; only this class can reassign
         * it.
         */
        var CSS_STYLE = "<style>" + "* table{width:100%!important;} p {color:#1e1e1e;}" + " img{ width:100%!important;max-width:100%!important; height:auto;}</style>"
            private set
    }

    /**
     * Callback for the "goods_detail" command. getMap supplies detailMap as the request
     * parameters, and onStart does nothing.
     */
    private inner class GoodsDetail : GoodsDetailCore {
        override//正在加载
        fun onStart(reqMap: Map<String, Any>) {

        }

        override//请求数据
        fun getMap(): Map<String, Any?>? {
            return detailMap
        }

        override//数据回调
        /**
         * The loading dialog from initData is dismissed first. Code 1 replaces goodsBean and
         * re-renders the page; any other code toasts the server message and closes the activity.
         */
        fun onFinish(code: Int, message: String, gBean: GoodsBean) {
            dismissLoadingDialog()
            if (code == 1) {
                goodsBean = gBean
                updateView()
            } else {
                ToastView.ToastShow(this@ShopGoodsDetailActivity, message, Toast.LENGTH_SHORT)
                finish()
            }
        }

        override//获取数据错误
        /**
         * A failed request only dismisses the dialog, leaving the page showing the intent's bean.
         */
        fun onError(e: Exception) {
            dismissLoadingDialog()
        }
    }

    /**
     * Request parameter maps, created on first use and then cleared and refilled, since the
     * callbacks' getMap returns them directly.
     */
    private var favoriteMap: MutableMap<String, Any?>? = null
    private var detailMap: MutableMap<String, Any?>? = null

    /**
     * 我的收藏
     */
    private inner class FavoriteAdd : FavoriteAddCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any?>? {
            return favoriteMap
        }

        /**
         * On code 1, the returned flag is stored on the bean and the icon is swapped. The server
         * message is toasted whatever the code is.
         */
        override fun onFinish(code: Int, message: String, isFavority: Int) {
            if (code == 1) {
                goodsBean!!.is_favorite = isFavority
                if (goodsBean!!.is_favorite == 0) {
                    collectionImg!!.setImageResource(R.drawable.icon_shop_collection)
                } else {
                    collectionImg!!.setImageResource(R.drawable.icon_collection_xin_down)
                }
            }
            ToastView.ToastShow(this@ShopGoodsDetailActivity, message, Toast.LENGTH_SHORT)
        }

        override fun onError(e: Exception) {
            // Duration 0 is Toast.LENGTH_SHORT.
            ToastView.ToastShow(this@ShopGoodsDetailActivity, "收藏失败,请检查网络后重试", 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the carousel: the flag ends the loop, the interrupt cuts the five-second sleep
        // short, and clearing the handler drops page changes already queued.
        carouselRunning = false
        carouselThread?.interrupt()
        viewHandler.removeCallbacksAndMessages(null)
        // 关闭定位图层
        mBaiduMap!!.isMyLocationEnabled = false
        mMapView!!.onDestroy()
        mMapView = null
    }

    /**
     * 设置尺码
     */
    private fun setGoodsSize() {
        // The tag is reset to 0 and old cells are removed before the empty check, so an empty or
        // missing list leaves an empty grid with tag 0.
        val sizeList: List<GoodsSizeBean>? = goodsBean!!.sizeList
        sizeLin!!.tag = 0
        sizeLin!!.removeAllViews()
        if (sizeList == null || sizeList.size == 0) {
            return
        }
        val horizontalCount = 3//横向个数
        val rechargeCardParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Row count is round(n / 3 + 0.5). For 4 sizes: 1.33 + 0.5 = 1.83, which rounds to 2 rows;
        // for 5: 2.17 rounds to 2.
        val verticalNum = Math.round(sizeList.size.toDouble() / horizontalCount + 0.5).toInt()
        run {
            var x = 0
            while (x <= verticalNum - 1) {
                val ll = LinearLayout(this@ShopGoodsDetailActivity)
                ll.orientation = LinearLayout.HORIZONTAL
                ll.gravity = Gravity.CENTER_HORIZONTAL
                // Row x covers indices 3x to 3x + 2, e.g. row 1 is 3 to 5. The loop stops at the
                // end of the list.
                for (j in x * horizontalCount..(x * horizontalCount + horizontalCount - 1)) {
                    if (j >= sizeList.size) {
                        break
                    }
                    //尺码界面item
                    val rechargeLin = LayoutInflater.from(this@ShopGoodsDetailActivity).inflate(R.layout.view_goods_detail_spec_size, null) as LinearLayout
                    val spectBtn = rechargeLin.findViewById<View>(R.id.spectBtn) as TextView
                    spectBtn.text = sizeList[j].name
                    // While building, the tag is 0, so the first size is highlighted and marked
                    // isSeclect.
                    val selectPos = if (sizeLin!!.tag == null) 0 else sizeLin!!.tag as Int
                    if (j == selectPos) {
                        rechargeLin.setBackgroundResource(R.drawable.btn_standar_bg_yellow)
                        spectBtn.setTextColor(0xFFFFFFFF.toInt())
                        sizeLin!!.tag = selectPos
                        sizeList[selectPos].isSeclect = true
                    } else {
                        spectBtn.setTextColor(0xFF575757.toInt())
                        rechargeLin.setBackgroundResource(R.drawable.btn_standar_bg)
                    }
                    rechargeLin.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Tapping the already selected cell does nothing. Otherwise the old
                            // cell is found from the tag: row = round(tag / 3 - 0.5) and column =
                            // tag - 3 * row, so tag 4 gives row 1 (0.83 rounds to 1) and column 1.
                            // The old cell is repainted, then the tapped one, and the tag and
                            // isSeclect flags move to j.
                            val tag = sizeLin!!.tag as Int
                            if (tag >= 0 && tag < sizeList.size &&
                                    tag != j) {
                                val verPos = Math.round(tag.toDouble() / horizontalCount - 0.5).toInt()
                                val childLin = (sizeLin!!.getChildAt(verPos) as LinearLayout).getChildAt(tag - horizontalCount * verPos) as LinearLayout
                                (childLin.getChildAt(0) as TextView).setTextColor(0xFF575757.toInt())

                                spectBtn.setTextColor(0xFFFFFFFF.toInt())
                                childLin.setBackgroundResource(R.drawable.btn_standar_bg)
                                rechargeLin.setBackgroundResource(R.drawable.btn_standar_bg_yellow)
                                sizeLin!!.tag = Integer.valueOf(j)
                                sizeList[tag].isSeclect = false
                                sizeList[j].isSeclect = true
                            } else if (tag == j) {
                            }
                        }
                    })
                    ll.addView(rechargeLin)
                    var param = rechargeLin.layoutParams as LinearLayout.LayoutParams
                    // Three cells share the width less 38dp. With screenWidth 1080 and dip2px(38)
                    // returning 114, each cell is 322 px wide, with 3dp side margins.
                    param.width = (screenWidth - PublicTools.dip2px(38)) / horizontalCount
                    param.setMargins(PublicTools.dip2px(3), 0, PublicTools.dip2px(3), 0)
                    param.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    rechargeLin.layoutParams = param
                }
                sizeLin!!.addView(ll, rechargeCardParam)
                if (x == verticalNum - 1)
                    break
                x++
            }
        }
    }

    /**
     * 设置规格
     */
    private fun setGoodsSpec() {
        // Same grid scheme as setGoodsSize with two columns. A spec selection also updates the
        // spec label, both prices and the spec image.
        val sizeList: List<GoodsSpecBean>? = goodsBean!!.specList

        specLin!!.removeAllViews()
        specLin!!.tag = 0
        if (sizeList == null || sizeList.size == 0) {
            return
        }
        val horizontalCount = 2//横向个数
        val rechargeCardParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // For 3 specs: 3 / 2 + 0.5 = 2.0, which gives 2 rows.
        val verticalNum = Math.round(sizeList.size.toDouble() / horizontalCount + 0.5).toInt()
        run {
            var x = 0
            while (x <= verticalNum - 1) {
                val ll = LinearLayout(this@ShopGoodsDetailActivity)
                ll.orientation = LinearLayout.HORIZONTAL
                ll.gravity = Gravity.CENTER_VERTICAL
                for (j in x * horizontalCount..x * horizontalCount + horizontalCount - 1) {
                    if (j >= sizeList.size) {
                        break
                    }
                    val rechargeLin = LayoutInflater.from(this@ShopGoodsDetailActivity).inflate(R.layout.view_goods_detail_spec_size, null) as LinearLayout
                    val spectBtn = rechargeLin.findViewById<View>(R.id.spectBtn) as TextView
                    spectBtn.text = sizeList[j].desc
                    val selectPos = if (specLin!!.tag == null) 0 else specLin!!.tag as Int
                    Logger.i("Litest", "规格  pos=" + j + " name=" + sizeList[j].desc)
                    if (j == selectPos) {
                        rechargeLin.setBackgroundResource(R.drawable.btn_standar_bg_yellow)
                        spectBtn.setTextColor(0xFFFFFFFF.toInt())
                        specLin!!.tag = selectPos
                        sizeList[selectPos].isSeclect = true
                        // The initially selected first spec also loads its thumbnail into
                        // goodsSpecImg.
                        ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + sizeList[selectPos].thumb, goodsSpecImg!!, photoBuilder!!.build())

                    } else {
                        rechargeLin.setBackgroundResource(R.drawable.btn_standar_bg)
                        spectBtn.setTextColor(0xFF575757.toInt())
                    }
                    // Specs with goodsNumber 0 or less are disabled, and the click listener checks
                    // the stock again before changing the selection.
                    if (sizeList[j].goodsNumber > 0) {
                        rechargeLin.isEnabled = true
                    } else {
                        rechargeLin.isEnabled = false
                    }
                    rechargeLin.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val tag = specLin!!.tag as Int
                            if (tag >= 0 && tag < sizeList.size &&
                                    tag != j && sizeList[j].goodsNumber > 0) {
                                // With two columns, tag 3 gives row round(1.5 - 0.5) = 1 and
                                // column 3 - 2 = 1.
                                val verPos = Math.round(tag.toDouble() / horizontalCount - 0.5).toInt()
                                val childLin = (specLin!!.getChildAt(verPos) as LinearLayout).getChildAt(tag - horizontalCount * verPos) as LinearLayout
                                (childLin.getChildAt(0) as TextView).setTextColor(0xFF575757.toInt())

                                spectBtn.setTextColor(0xFFFFFFFF.toInt())
                                childLin.setBackgroundResource(R.drawable.btn_standar_bg)
                                rechargeLin.setBackgroundResource(R.drawable.btn_standar_bg_yellow)
                                specLin!!.tag = Integer.valueOf(j)

                                // The new spec's description and price replace the labels; e.g. a
                                // price of 45 shows as "￥ 45.00" in both price views.
                                specTv!!.text = sizeList[j].desc
                                goodsSpecPriceTv!!.text = "￥ " + df.format(sizeList[j].price)
                                priceTv!!.text = "￥ " + df.format(sizeList[j].price)
                                sizeList[tag].isSeclect = false
                                sizeList[j].isSeclect = true
                                //加载 商铺填加 图片,SpecImgUrl
                                ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + sizeList[j].thumb, goodsSpecImg!!, photoBuilder!!.build())

                            } else if (tag == j) {
                            }
                        }
                    })
                    ll.addView(rechargeLin)
                    var param = rechargeLin.layoutParams as LinearLayout.LayoutParams
                    param.width = (screenWidth - PublicTools.dip2px(38)) / horizontalCount
                    param.setMargins(PublicTools.dip2px(3), 0, PublicTools.dip2px(3), 0)
                    param.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    rechargeLin.layoutParams = param
                }
                // Each spec row gets 5dp of padding above and below.
                ll.setPadding(0, PublicTools.dip2px(5), 0, PublicTools.dip2px(5))
                specLin!!.addView(ll, rechargeCardParam)
                if (x == verticalNum - 1)
                    break
                x++
            }
        }
    }

    /** ViewPager 轮播切换页面  */
    internal val viewHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            viewPager!!.currentItem = msg.what
            super.handleMessage(msg)
        }
    }
    /**
     * Created in initData and shared by every image load on this screen: disk cache on, with
     * slightly rounded corners.
     */
    internal var photoBuilder: DisplayImageOptions.Builder? = null
    private var collectionLin: LinearLayout? = null// 收藏
}
