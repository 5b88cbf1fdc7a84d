/*
 * Shows the home screen: a list of recommended goods under a header view that holds an
 * auto-rotating advert carousel with dot indicators, module entry buttons and a "no data" hint.
 * onCreate runs initView, then initData, then initMonitor. initData starts two background threads.
 * One advances the carousel every 5 seconds through viewHandler and the shared atomicInteger
 * index. The other waits until both the banner request and the recommended-goods request have
 * reported back (isLoadAdvert and isLoadTop), then runs the category and dictionary commands once.
 * The stored city name is compared with the city found by location, and the user is offered a
 * relocation that reloads the recommended goods for the matching area id.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.sv.gzaccess.access.parser.JSONEntityParser
import com.vallerix.proj.MyApplication
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.AdPageAdapter
import com.vallerix.proj.adapter.EquipmentMaterialAdapter
import com.vallerix.proj.bean.AdvertPictureBean
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bll.command.detail.CategoryCommand
import com.vallerix.proj.bll.command.detail.DictCommand
import com.vallerix.proj.bll.command.detail.GoodsTopNumCommand
import com.vallerix.proj.bll.command.detail.HomeAdvertCommand
import com.vallerix.proj.bll.command.detail.UploadChannelIdCommand
import com.vallerix.proj.bll.core.CategoryCore
import com.vallerix.proj.bll.core.DictCore
import com.vallerix.proj.bll.core.GoodsTopNumCore
import com.vallerix.proj.bll.core.HomeAdvertCore
import com.vallerix.proj.bll.core.UploadChannelIdCore
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.net.OkHttpManager
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 首页界面
 */
class HomePageActivity : BaseActivity() {

    /**
     * Time of the last Back press that showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private var mExitTime: Long = 0
    /**
     * 适配器
     */
    internal var adapter: EquipmentMaterialAdapter? = null
    /**
     * 轮播图列表
     */
    @Volatile
    internal var advertList: MutableList<AdvertPictureBean>? = null

    /**
     * 轮播图界面
     */
    private var viewPageAdapter: AdPageAdapter? = null
    /**
     * Header view inflated in initView and added to the list, so it sits at list position 0.
     */
    private var topView: View? = null
    /**
     * Holds the page most recently inflated in initViewPager's loop; each page is also kept in
     * viewList.
     */
    private var viewPageView: View? = null
    private var viewList: ArrayList<View>? = null
    /**
     * One indicator dot per carousel page, rebuilt by initViewPager; index 0 starts as the
     * selected dot.
     */
    private var imageViews: Array<ImageView?>? = null
    private var imageView: ImageView? = null
    /**
     * Index of the page to show next. The rotation thread reads and advances it in atomicOption,
     * and MyListener overwrites it on the UI thread when the user swipes.
     */
    internal val atomicInteger = AtomicInteger(0)
    /**
     * A constant true, so the rotation loop's check on it always passes.
     */
    internal val isContinue = true
    /**
     * Loop condition of the rotation thread; onDestroy sets it false. It is volatile so the
     * background thread sees the change and exits after its current sleep.
     */
    @Volatile
    internal var bool = true
    /**
     * Display width in pixels, read in initView and used to give the carousel container a 5:3
     * shape.
     */
    private var screenWidth: Int = 0


    /**
     * 轮播图组件
     */
    internal var viewPager: ViewPager? = null
    /**
     * 轮播图指示点
     */
    private var viewGroup: ViewGroup? = null
    /**
     * 是否加载到了轮播图数据
     */
    internal var isLoadAdvert: Boolean? = false
    /**
     * 是否加载到了商品推荐数据
     */
    internal var isLoadTop: Boolean? = false
    /**
     * 下拉刷新
     */
    internal var swipeLayout: SwipeRefreshLayout? = null
    /**
     * 是否循环发送查询加载命令
     */
    internal var isCycle: Boolean? = true

    /**
     * 商品列表
     */
    internal var goodsList: MutableList<GoodsBean>? = null

    /**
     * POST parameters for the recommended-goods request; getRecommandData clears and refills it on
     * every call.
     */
    private var goodsMap: MutableMap<String, String>? = null
    /**
     * 字典map
     */
    private var dictMap: MutableMap<String, Any>? = null
    /**
     * 分类Map
     */
    private var categoryMap: MutableMap<String, Any>? = null
    /**
     * Parameters handed to the advert command through AdvertPic.getMap; initData creates or clears
     * it and adds no entries.
     */
    private var picMap: MutableMap<String, Any>? = null
    /**
     * 上传渠道号map对象
     */
    private var channelMap: MutableMap<String, Any>? = null

    /**
     * 网络框架管理器
     */
    private var manager: OkHttpManager? = OkHttpManager.getInstance()
    /**
     * 实体解析对象
     */
    internal var jsonEntity: JSONEntityParser? = null

    /**
     * 第一行title的Text对象
     */
    private var locationTv: TextView? = null

    /**
     * 轮播图容器布局
     */
    private var home_rel: RelativeLayout? = null

    /**
     * 设备及材料
     */
    private var equipmentMaterialLin: LinearLayout? = null
    /**
     * 设计
     */
    private var designLin: LinearLayout? = null
    /**
     * 人力资源
     */
    private var hrLin: LinearLayout? = null
    /**
     * 商城招标
     */
    private var bidLin: LinearLayout? = null
    /**
     * 商城资质信用
     */
    private var qualificationLin: LinearLayout? = null
    private var serviceLinear: LinearLayout? = null

    /**
     * listView组件
     */
    private var listView: ListView? = null
    /**
     * 布局参数
     */
    private var param: LinearLayout.LayoutParams? = null
    /**
     * 搜索框文本
     */
    private var searchTv: TextView? = null
    /**
     * 定位地址布局
     */
    private var locationLin: LinearLayout? = null
    /**
     * 定位的实体对象
     */
    private var locationBean: AreaBean? = null

    /**
     * 提示布局 及其text对象
     */
    private var textViewTip: TextView? = null
    /**
     * Empty-data hint in the header; hidden at start and shown by GoodTopNum.onFinish when no
     * goods were loaded.
     */
    internal var tipLin: LinearLayout? = null

    /**
     * 图片加载器设置
     */
    private var builder: DisplayImageOptions.Builder? = null

    /**
     * The order matters: initData and initMonitor dereference the views with !!, so initView must
     * have found them first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        initView()
        initData()
        initMonitor()
    }

    /**
     * Inflates the header and adds it to the list before initData sets the adapter, which older
     * ListView versions require. It then looks up the header's controls and sizes the carousel.
     */
    private fun initView() {
        /**
         * 设置广告栏
         */
        topView = LayoutInflater.from(this).inflate(R.layout.view_home_page, null)

        /**
         * 列表控件
         */
        listView = findViewById(R.id.listView) as ListView
        // Because the header takes position 0, item clicks are shifted by one in onItemClick.
        listView!!.addHeaderView(topView)
        /**
         * 功能模块组件
         */
        //招标管理
        bidLin = topView!!.findViewById(R.id.bidLin) as LinearLayout
        //商城资质信用
        qualificationLin = topView!!.findViewById(R.id.qualificationLin) as LinearLayout
        //人力资源
        hrLin = topView!!.findViewById(R.id.hrLin) as LinearLayout
        //设计
        designLin = topView!!.findViewById(R.id.designLin) as LinearLayout
        //设备材料
        equipmentMaterialLin = topView!!.findViewById(R.id.equipmentMaterialLin) as LinearLayout

        viewPager = topView!!.findViewById(R.id.viewPager) as ViewPager
        viewGroup = topView!!.findViewById(R.id.viewGroup) as ViewGroup

        // locationTv, searchTv, locationLin and swipe_container come from the activity layout; the
        // other views come from the inflated header.
        locationTv = findViewById(R.id.locationTv) as TextView
        home_rel = topView!!.findViewById(R.id.home_rel) as RelativeLayout
        searchTv = findViewById(R.id.searchTv) as TextView
        locationLin = findViewById(R.id.locationLin) as LinearLayout
        textViewTip = topView!!.findViewById(R.id.textViewTip) as TextView
        tipLin = topView!!.findViewById(R.id.tipLin) as LinearLayout

        textViewTip!!.text = resources.getString(R.string.tip_home_page_data)

        // Stays hidden until a goods load comes back empty.
        tipLin!!.visibility = View.GONE

        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        // Four colours that the pull-to-refresh spinner cycles through.
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)


        screenWidth = windowManager.defaultDisplay.width
        // The cast assumes home_rel's parent in view_home_page is a LinearLayout; any other parent
        // type throws ClassCastException here.
        val pagerParams = home_rel!!.layoutParams as LinearLayout.LayoutParams
        pagerParams.width = screenWidth
        // Height is three fifths of the width, e.g. 1080 px wide gives 1080 * 3 / 5 = 648 px.
        pagerParams.height = screenWidth * 3 / 5

        // The params are assigned back so the new size takes effect.
        home_rel!!.layoutParams = pagerParams

    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Concatenating with "" turns a null city into the text "null", which the next line maps
        // back to an empty string.
        var locationNameStr = "" + MyApplication.INSTANCE.locationCityName
        if (locationNameStr == "null") {
            locationNameStr = ""
        }
        Logger.i("Litest", locationNameStr)
        // The dialog opens only when neither name contains the other. For example, located "Abc
        // City" and stored "Abc" match, so no dialog appears. An empty located name is contained
        // in any stored name, so no dialog appears before location succeeds.
        if (!locationNameStr.contains("" + SharedPreFerencesTools.getAddressName())
                && !SharedPreFerencesTools.getAddressName().contains(locationNameStr)) {
            showLoactionDialog()
        }

        jsonEntity = JSONEntityParser()
        adapter = EquipmentMaterialAdapter(this)
        // goodsList is still null here; GoodTopNum.onFinish creates it and hands it to the
        // adapter.
        adapter!!.setData(goodsList)
        listView!!.adapter = adapter
        param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        param!!.setMargins(0, PublicTools.dip2px(0), 0, PublicTools.dip2px(15))

        /**
         * 实例化得到viewList
         */
        viewList = ArrayList()

        viewPageAdapter = AdPageAdapter()
        // Starts with an empty page list; initViewPager refills viewList and notifies the adapter.
        viewPageAdapter!!.setData(viewList)
        viewPager!!.adapter = viewPageAdapter
        viewPager!!.offscreenPageLimit = 1
        viewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        // Keeps the dots and atomicInteger in step when the user swipes by hand.
        viewPager!!.setOnPageChangeListener(MyListener())
        viewPager!!.currentItem = 0

        builder = DisplayImageOptions.Builder()
        // Disk caching for carousel images; initViewPager builds a fresh options object from this
        // builder for each image.
        builder!!.cacheOnDisk(true)

        // 轮播图自动切换
        Thread(Runnable {
            // Each pass with a non-empty advertList posts the current index to viewHandler, then
            // atomicOption advances the index and sleeps 5 seconds. This gives one page change
            // every 5 seconds until onDestroy clears bool.
            while (bool) {
                if (isContinue) {
                    if (advertList != null && advertList!!.size != 0) {
                        // The index travels as Message.what, so viewHandler can change the pager
                        // on the UI thread, since views may not be touched from this thread.
                        viewHandler.sendEmptyMessage(atomicInteger.get())
                        atomicOption()
                    }
                }
            }
        }).start()

        // These maps are reused: they are created on first use and emptied on later calls.
        if (dictMap == null) {
            dictMap = HashMap()
        } else {
            dictMap!!.clear()
        }
        if (categoryMap == null) {
            categoryMap = HashMap()
        } else {
            categoryMap!!.clear()
        }
        if (picMap == null) {
            picMap = HashMap()
        } else {
            picMap!!.clear()
        }
        /**
         * 获取轮播图片数据
         */
        ZLApplication.getInstance().addCommand("home_advert_pic", HomeAdvertCommand(AdvertPic()))
        // Starts the recommended-goods and banner requests over OkHttp. Their callbacks set
        // isLoadTop and isLoadAdvert, which the polling thread below waits for.
        getRecommandData()
        getBannerData()
        if (goodsMap == null) {
            goodsMap = HashMap()
        } else {
            goodsMap!!.clear()
        }
        goodsMap!!.put("row_num", "20000")
        goodsMap!!.put("sort_field", "id")
        /**
         * 获取推荐商品数据
         */
        ZLApplication.getInstance().addCommand("good_top_num", GoodsTopNumCommand(GoodTopNum()))
        // Registered here and run by the polling thread once both first loads have reported.
        ZLApplication.getInstance().addCommand("dict", DictCommand(Dict()))
        /**
         * 获取所有的分类信息
         */
        ZLApplication.getInstance().addCommand("category_all", CategoryCommand(CategoryAll()))
        // Dismissed by the recommended-goods callbacks (getRecommandData or GoodTopNum), whichever
        // runs first.
        showLoadingDialog("正在加载数据,请稍候...")
        MyApplication.INSTANCE.startLocation()
        // 轮播图和推荐商品都加载完成后，再请求分类和字典数据
        Thread(Runnable {
            // Checks both flags once a second. A failed request also sets its flag, so only a
            // request that never calls back keeps this thread polling.
            while (isCycle!!) {
                if (isLoadAdvert!! && isLoadTop!!) {
                    // Cleared before posting, so the two commands are queued once and the loop
                    // ends after its next sleep.
                    isCycle = false
                    // Commands share the DataAccess singleton with the UI thread, so they are run there.
                    runOnUiThread {
                        ZLApplication.getInstance().doCommand("category_all")
                        ZLApplication.getInstance().doCommand("dict")
                    }
                }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }).start()

        // Sends the stored channel id only when a non-zero user id is saved; the values below are
        // what ChannelId.getMap returns to the command.
        if (SharedPreFerencesTools.getUserId() != 0) {
            if (channelMap == null) {
                channelMap = HashMap()
            } else {
                channelMap!!.clear()
            }
            val baiduChannelId = SharedPreFerencesTools.getBaiduChannelId()
            channelMap!!.put("channel_id", baiduChannelId)
            channelMap!!.put("user_id", SharedPreFerencesTools.getUserId())
            channelMap!!.put("type", 1)
            ZLApplication.getInstance().addCommand("upload_channelid_home", UploadChannelIdCommand(ChannelId()))
            // Registered and run at once, unlike the commands that wait for the polling thread.
            ZLApplication.getInstance().doCommand("upload_channelid_home")
        }
    }

    private fun initMonitor() {
        // Every clickable module shares the Click listener, which tells the views apart by id.
        bidLin!!.setOnClickListener(Click())
        qualificationLin!!.setOnClickListener(Click())
        hrLin!!.setOnClickListener(Click())
        designLin!!.setOnClickListener(Click())
        equipmentMaterialLin!!.setOnClickListener(Click())
        searchTv!!.setOnClickListener(Click())
        locationLin!!.setOnClickListener(Click())
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Position 0 is the header, so it is ignored; goods positions are shifted down by
                // one, e.g. list position 3 opens goodsList[2].
                if (position != 0) {
                    Logger.i("Litest", "点击商品   " + goodsList!![position - 1].toString())
                    val intent = Intent().setClass(this@HomePageActivity, ShopGoodsDetailActivity::class.java)
                    // Passed as a Serializable extra, so GoodsBean must implement Serializable or
                    // the cast throws.
                    intent.putExtra("goodsBean", goodsList!![position - 1] as Serializable)
                    startActivity(intent)
                }
            }
        }
        // While a finger drags the carousel, pull-to-refresh is turned off so a horizontal swipe
        // is not taken as a refresh. It is turned back on at up or cancel. Returning false lets
        // the pager still handle the touch.
        viewPager!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                    }
                    MotionEvent.ACTION_MOVE -> swipeLayout!!.isEnabled = false
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> swipeLayout!!.isEnabled = true
                }
                return false
            }
        })
    }

    /**
     * 获取轮播图片数据源
     */
    private fun getBannerData() {
        // Creates the manager and parser lazily in case they are null.
        if (manager == null) {
            manager = OkHttpManager.getInstance()
        }
        if (jsonEntity == null) {
            jsonEntity = JSONEntityParser()
        }
        var url = NetConfig.homeAdvertUrl
        // Adds the check parameter built for "ad_index" to the advert URL.
        url += "&checkInfo=" + PublicTools.getChecKInfo("ad_index")
        Logger.i("Litest", "请求的地址为   " + url)
        manager!!.getData(url, object : Callback {
            // A failure still sets isLoadAdvert, so the polling thread can go on to the category
            // and dictionary commands.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    isLoadAdvert = true
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Parses the response on the OkHttp thread; the pager is then rebuilt from
                // advertList on the UI thread, because views are involved.
                BannerCallback(this@HomePageActivity).onResponse(call, response)
                runOnUiThread {
                    isLoadAdvert = true
                    initViewPager(advertList)
                }
            }
        })

    }

    /**
     * Public entry point that reloads the recommended goods, e.g. after the location changes.
     */
    fun updateLocationRecData() {
        getRecommandData()
    }

    /**
     * 请求推荐商品数据
     */
    private fun getRecommandData() {

        if (manager == null) {
            manager = OkHttpManager.getInstance()
        }

        if (jsonEntity == null) {
            jsonEntity = JSONEntityParser()
        }

        val url = NetConfig.goodsTopNumberUrl
        if (goodsMap == null) {
            goodsMap = HashMap()
        } else {
            goodsMap!!.clear()
        }
        goodsMap!!.put("row_num", "20000")
        goodsMap!!.put("sort_field", "id")
        val checKInfo = PublicTools.getChecKInfo("recom_goods_list")
        goodsMap!!.put("checkInfo", checKInfo)
        // Prefixed with "" because goodsMap holds only String values.
        goodsMap!!.put("adr_id", "" + SharedPreFerencesTools.getAddressId())
        Logger.i("Litest", "首页推荐数据  请求的数据为  " + goodsMap!!.toString())
        manager!!.postKeyValuePaires(url, goodsMap, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    swipeLayout!!.isRefreshing = false
                    dismissLoadingDialog()
                    isLoadTop = true
                }
            }

            override fun onResponse(call: Call, response: Response) {
                RecommandDataCallback(this@HomePageActivity).onResponse(call, response)
                runOnUiThread {
                    swipeLayout!!.isRefreshing = false
                    dismissLoadingDialog()
                    isLoadTop = true
                }
            }
        })

    }

    @SuppressLint("ResourceAsColor")
    internal fun initViewPager(adList: List<AdvertPictureBean>?) {
        if (viewList == null) {
            viewList = ArrayList()
        } else {
            viewList!!.clear()
        }

        // Old dots are removed first so repeated calls do not pile them up.
        viewGroup!!.removeAllViews()

        if (adList != null && adList.size != 0) {
            home_rel!!.setBackgroundColor(resources.getColor(R.color.white))
            for (i in adList.indices) {
                viewPageView = LayoutInflater.from(this).inflate(R.layout.view_page_layout, null)
                val layout = viewPageView!!.findViewById(R.id.viewPageRel)
                        as RelativeLayout
                val viewPageImg = viewPageView!!.findViewById(R.id.viewPageImg) as ImageView
                val viewPageTxt = viewPageView!!.findViewById(R.id.viewPageTxt) as TextView

                // A non-empty img_url is loaded from RES_ROOT; otherwise the bean's local drawable
                // id is shown.
                if (adList[i].img_url != "") {
                    ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + adList[i].img_url, viewPageImg, builder!!.build())
                } else {
                    viewPageImg.setBackgroundResource(adList[i].pictureId)
                }
                viewPageTxt.visibility = View.GONE
                viewPageTxt.text = adList[i].title
                // Captured per iteration, so each page's click opens its own advert.
                val advert = adList[i]
                viewPageImg.setOnClickListener {
                    // An empty link makes the page do nothing; otherwise the page opens in
                    // WebViewActivity under RES_ROOT.
                    if (advert.link != "") {
                        startActivity(Intent(this, WebViewActivity::class.java).putExtra("title", advert.title).putExtra("url", NetConfig.RES_ROOT + advert.link))
                    }
                }
                viewList!!.add(viewPageView!!)
            }
            // One dot per page; the first dot starts selected.
            imageViews = arrayOfNulls(viewList!!.size)
            val imageViewParams = LinearLayout.LayoutParams(PublicTools.dip2px(8), PublicTools.dip2px(8))
            imageViewParams.setMargins(PublicTools.dip2px(2), PublicTools.dip2px(2), PublicTools.dip2px(2), PublicTools.dip2px(2))
            for (i in viewList!!.indices) {
                imageView = ImageView(this)
                imageViews!![i] = imageView
                if (i == 0) {
                    imageViews!![i]!!.setBackgroundResource(R.drawable.viewpage_select_img_down)
                } else {
                    imageViews!![i]!!.setBackgroundResource(R.drawable.viewpage_select_img_up)
                }
                viewGroup!!.addView(imageViews!![i], imageViewParams)
            }


            // The adapter gets the rebuilt list and is told to redraw.
            viewPageAdapter!!.setData(viewList)
            viewPageAdapter!!.notifyDataSetChanged()
        } else {
            updateAdvertData()
        }

    }

    private inner class MyListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        /**
         * Keeps dots and auto-rotation in step with the page the user lands on.
         */
        override fun onPageSelected(position: Int) {
            var position = position

            // Positions above 2 are reduced modulo the page count, e.g. position 5 with 4 pages
            // gives 1.
            if (position > 2) {
                position %= viewList!!.size
            }
            // The rotation thread carries on from the page the user chose.
            atomicInteger.getAndSet(position)
            var i = 0
            val size = imageViews!!.size - 1
            // Every pass marks the chosen dot and clears any other. For example, with 3 dots and
            // position 1, dot 1 is selected and dots 0 and 2 are cleared.
            while (i <= size) {
                imageViews!![position]!!.setBackgroundResource(R.drawable.viewpage_select_img_down)
                if (position != i) {
                    imageViews!![i]!!.setBackgroundResource(R.drawable.viewpage_select_img_up)
                }
                i++
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }


    /**
     * Runs on the rotation thread: it advances the page index and wraps it past the last dot. For
     * example, with 3 dots, index 2 becomes 3, which is above 2, so 3 is subtracted to give 0.
     * Without dots the index is not wrapped.
     */
    internal fun atomicOption() {
        atomicInteger.incrementAndGet()
        if (imageViews != null && imageViews!!.size > 0) {
            if (atomicInteger.get() > imageViews!!.size - 1) {
                atomicInteger.getAndAdd(-imageViews!!.size)
            }
        }
        // This sleep sets the 5-second carousel interval; an interrupt just ends the wait early.
        try {
            Thread.sleep(5000)
        } catch (e: InterruptedException) {
        }

    }

    @SuppressLint("HandlerLeak")
    internal val viewHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            viewPager!!.currentItem = msg.what

            super.handleMessage(msg)
        }
    }

    /**
     * Replaces advertList with two placeholder entries (i = 0 and 1) that use a local drawable and
     * a fixed title and have no image URL.
     */
    private fun updateAdvertData() {
        if (advertList == null) {
            advertList = ArrayList()
        } else {
            advertList!!.clear()
        }
        for (i in 0..1) {
            val advertBean = AdvertPictureBean()
            when (i) {
                0 -> {
                    advertBean.pictureId = R.drawable.icon_home_pic
                    advertBean.title = "示例平台"
                }
                1 -> {
                    advertBean.pictureId = R.drawable.icon_home_pic
                    advertBean.title = "示例平台"
                }
            }
            advertList!!.add(advertBean)
        }
    }

    /**
     * 点击监听器
     */
    private inner class Click : View.OnClickListener {
        /**
         * Each module opens its own screen. The city picker is started for a result with type 3
         * and request code 1001, and onActivityResult reads the chosen area.
         */
        override fun onClick(v: View) {
            when (v.id) {
            //招标管理
                R.id.bidLin -> {
                    val intent = Intent().setClass(this@HomePageActivity, BidActivity::class.java)
                    startActivity(intent)
                }
            //商城资质信用
                R.id.qualificationLin -> {
                    val intent1 = Intent().setClass(this@HomePageActivity, QualificationActivity::class.java)
                    startActivity(intent1)
                }
            //人力资源
                R.id.hrLin -> {
                    val intent2 = Intent().setClass(this@HomePageActivity, HrActivity::class.java)
                    startActivity(intent2)
                }
            //设计
                R.id.designLin -> {
                    val intent3 = Intent().setClass(this@HomePageActivity, DesignActivity::class.java)
                    startActivity(intent3)
                }
            //设备材料
                R.id.equipmentMaterialLin -> {
                    val intent4 = Intent().setClass(this@HomePageActivity, EquipmentMaterialActivity::class.java)
                    startActivity(intent4)
                }
            //搜索栏查询
                R.id.searchTv -> {
                    val intent5 = Intent().setClass(this@HomePageActivity, HomePageSearchActivity::class.java)
                    startActivity(intent5)
                }
            //定位城市
                R.id.locationLin -> {
                    val intent6 = Intent().setClass(this@HomePageActivity, AreaListActivity::class.java)
                    intent6.putExtra("type", 3)
                    startActivityForResult(intent6, 1001)
                }
            }
        }
    }


    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        /**
         * Without a network it just stops the spinner and shows a toast. With a network it repeats
         * initData's city check. On a mismatch it stops the spinner and offers relocation, and
         * reLocation reloads the goods. On a match it shows the stored name and reloads the
         * recommended goods.
         */
        override fun onRefresh() {
            if (PublicTools.isConnect(this@HomePageActivity)) {
                if (MyApplication.INSTANCE != null) {
                    var locationNameStr = "" + MyApplication.INSTANCE.locationCityName
                    if (locationNameStr == "null") {
                        locationNameStr = ""
                    }
                    Logger.i("Litest", locationNameStr)
                    if (!locationNameStr.contains("" + SharedPreFerencesTools.getAddressName())
                            && !SharedPreFerencesTools.getAddressName().contains(locationNameStr)) {
                        swipeLayout!!.isRefreshing = false
                        showLoactionDialog()
                    } else {
                        locationTv!!.text = SharedPreFerencesTools.getAddressName()
                        getRecommandData()
                    }
                } else {
                    getRecommandData()
                }
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(this@HomePageActivity, "网络连接错误，请检查网络连接!", 0)
            }
        }

    }

    /**
     * Back needs two presses within 2000 ms to finish. A press at time t shows the toast and
     * stores t. A second press at t + 1500 finishes, while one at t + 2500 shows the toast again.
     * Back returns true so the default back handling does not run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var status = false
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastView.ToastShow(this, "再按一次退出程序", 0)
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            status = true
        } else {
            status = super.onKeyDown(keyCode, event)
        }
        return status
    }

    private fun showTipDialog() {
        // One-button dialog; the button is relabelled and only dismisses it.
        val dialog = ReviewDialog.getGoDialog(this, resources.getString(R.string.dialog_build_tip))
        val okBtn = dialog.findViewById(R.id.ok) as Button
        okBtn.text = "知道了"
        okBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * 提示是否重新定位到当前所在城市
     */
    private fun showLoactionDialog() {
        // The OK button applies the located city through reLocation before closing the dialog.
        val dialog = ReviewDialog.getGoDialog(this, "当前所在城市为" + MyApplication.INSTANCE.locationCityName + "，点击确定重新定位！")
        val okBtn = dialog.findViewById(R.id.ok) as Button
        okBtn.text = "确定"
        okBtn.setOnClickListener(View.OnClickListener {
            reLocation()
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Saves the located city as the current address, shows it, and reloads the recommended goods
     * for the resolved area id.
     */
    internal fun reLocation() {
        SharedPreFerencesTools.setAddressName(MyApplication.INSTANCE.locationCityName)
        locationTv!!.text = SharedPreFerencesTools.getAddressName()
        // When the located city name has no row in the area table, the stored area id is kept.
        val idBean = SQLiteDBAreaInfo.getAreaBean(SQLiteDBHelper.getInstance(), SharedPreFerencesTools.getAddressName())
        if (idBean != null) {
            SharedPreFerencesTools.setAddressId(idBean.id)
        }
        getRecommandData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        Logger.i("Litest", "onActivityResult   resultCode=" + resultCode + "  " + Activity.RESULT_OK)
        // Acts only on a successful result that carries extras, and only for the city picker's
        // request code 1001.
        if (resultCode == Activity.RESULT_OK && mIntent != null && mIntent.extras != null) {
            val bundle = mIntent.extras
            val areaName: String?
            val areaId: Int
            if (requestCode == 1001) {
                areaName = bundle.getString("areaName")
                // Bundle.getInt gives 0 when "areaId" is absent, and that 0 would then be stored
                // as the area id.
                areaId = bundle.getInt("areaId")
                locationTv!!.text = areaName
                SharedPreFerencesTools.setAddressId(areaId)
                SharedPreFerencesTools.setAddressName(areaName)
                Logger.i("Litest", "获取到地区  " + areaName + "  " + areaId)
                // Reloads the goods using the newly stored area id as adr_id.
                getRecommandData()
            }
        }
    }


    private inner class Dict : DictCore {

        /**
         * The dictionary command reads its parameters from dictMap, which initData leaves empty.
         */
        override fun getMap(): Map<String, Any>? = dictMap

        override fun onStart(reqMap: Map<String, *>) {

        }

        /**
         * Any code other than 1 is treated as failure and its message is shown as a toast.
         */
        override fun onFinish(code: Int, message: String) {
            if (code != 1) {
                ToastView.ToastShow(this@HomePageActivity, message, 0)
            }
        }

        override fun onError(e: Exception) {

        }

    }

    private inner class ChannelId : UploadChannelIdCore {

        /**
         * Only supplies the channel upload parameters; every result callback of this upload does
         * nothing.
         */
        override fun getMap(): Map<String, Any>? = channelMap

        override fun onStart(reqMap: Map<String, *>) {

        }

        override fun onFinish(code: Int, message: String) {

        }

        override fun onError(e: Exception) {

        }
    }

    private inner class CategoryAll : CategoryCore {

        override fun onStart(reqMap: Map<String, *>) {

        }

        /**
         * Hands categoryMap, empty after initData, to the category command.
         */
        override fun getMap(): MutableMap<String, Any>? = categoryMap

        override fun onFinish(code: Int, message: String) {
            if (code != 1) {
                ToastView.ToastShow(this@HomePageActivity, message, 0)
            }
        }

        override fun onError(e: Exception) {

        }

    }

    /**
     * 获取推荐商品数据
     */
    private inner class GoodTopNum : GoodsTopNumCore {

        override fun onStart(reqMap: Map<String, *>) {

        }

        /**
         * Returns null, so the goods command receives no parameters from here.
         */
        override fun getMap(): Map<String, String>? = null

        /**
         * Resets goodsList on every result and fills it only when code is 1. A failure therefore
         * clears the list and shows the tip. It also marks isLoadTop and stops the spinner and
         * loading dialog.
         */
        override fun onFinish(code: Int, message: String, gList: List<GoodsBean>) {
            swipeLayout!!.isRefreshing = false
            isLoadTop = true
            dismissLoadingDialog()
            if (goodsList == null) {
                goodsList = ArrayList()
            } else {
                goodsList!!.clear()
            }
            if (code == 1) {
                goodsList!!.addAll(gList)
            }
            if (goodsList == null || goodsList!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
            adapter!!.setData(goodsList)
            adapter!!.notifyDataSetChanged()
        }

        /**
         * Unblocks the same state as a finished load, leaving goodsList as it was.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
            dismissLoadingDialog()
            isLoadTop = true
        }
    }

    private inner class AdvertPic : HomeAdvertCore {

        override fun onStart(reqMap: Map<String, *>) {

        }

        override fun getMap(): MutableMap<String, Any>? = picMap

        /**
         * Runs the goods command first, whether or not the advert load succeeded. advertList is
         * then emptied; on code 1 it is refilled and the pager rebuilt, otherwise the message is
         * toasted and the list stays empty, so the rotation thread idles.
         */
        override fun onFinish(code: Int, message: String, cityList: List<AdvertPictureBean>) {
            ZLApplication.getInstance().doCommand("good_top_num")
            if (advertList == null) {
                advertList = ArrayList()
            } else {
                advertList!!.clear()
            }
            isLoadAdvert = true
            if (code == 1) {
                advertList!!.addAll(cityList)
                initViewPager(advertList)
            } else {
                ToastView.ToastShow(this@HomePageActivity, message, 0)
            }
        }

        /**
         * Still triggers the goods load and marks the advert step done so the polling thread can
         * proceed.
         */
        override fun onError(e: Exception) {
            ZLApplication.getInstance().doCommand("good_top_num")
            isLoadAdvert = true
        }
    }

    /**
     * Stops the rotation loop and drops pending page messages, so the handler no longer moves the
     * pager after destroy. It also clears the static INSTANCE.
     */
    override fun onDestroy() {
        super.onDestroy()
        bool = false
        viewHandler.removeCallbacksAndMessages(null)
        dismissLoadingDialog()
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate on first start, when advertList is still null, so it installs the
        // two placeholders; later calls rebuild the pages from the current list.
        initViewPager(advertList)
        locationTv!!.text = SharedPreFerencesTools.getAddressName()
        Logger.i("Litest", "定位城市为 " + SharedPreFerencesTools.getAddressName())
        if (INSTANCE == null) {
            INSTANCE = this
        }
    }

    /**
     * Public hook that refreshes the city label from the stored address name.
     */
    fun setLocationCity() {
        locationTv!!.text = SharedPreFerencesTools.getAddressName()
    }

    companion object {
        /**
         * Set in onResume when empty and cleared in onDestroy; null whenever no home screen is
         * alive.
         */
        var INSTANCE: HomePageActivity? = null
    }

}
