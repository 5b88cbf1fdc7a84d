package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.AdPageAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.UserInfoBean
import com.vallerix.proj.bll.command.detail.LoginCommand
import com.vallerix.proj.bll.core.AreaCore
import com.vallerix.proj.bll.core.LoginCore
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.net.UserBasicNetCore
import com.vallerix.proj.service.MyService
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 应用启动页
 */
class SplashScreenActivity : BaseActivity() {

    /**
     * Request parameters for the network area fetch; pid "0" asks for top-level areas, and
     * Area.getMap adds a checkInfo entry each time it is called.
     */
    private var areaMap: MutableMap<String, String>? = null
    /**
     * Total splash wait in milliseconds; the splash thread counts it in 100 ms steps, so 20
     * uninterrupted steps reach it.
     */
    private val SPLASH_DISPLAY_LENGHT = 2000 //启动页停留时间
    private var imgBg: ImageView? = null
    private var home_rel: RelativeLayout? = null
    private var viewPager: ViewPager? = null
    private var viewGroup: ViewGroup? = null
    private var nextPageBtn: Button? = null
    private var viewPageView: View? = null
    private var viewList: ArrayList<View>? = null
    private var viewPageAdapter: AdPageAdapter? = null
    private var imageViews: Array<ImageView?>? = null
    private var imageView: ImageView? = null
    /**
     * Read by the auto-advance thread and written on the UI thread by MyListener, the next-page
     * button and onDestroy; while it is false, the loop sends no page changes.
     */
    @Volatile
    private var isContinue = true
    /**
     * Keeps the auto-advance loop alive; once it turns false, the background thread's run method
     * returns.
     */
    @Volatile
    private var bool1 = true
    private var dataMap: MutableMap<String, String>? = null
    private var builder: DisplayImageOptions.Builder? = null
    /**
     * Index of the next page the auto-advance thread will show; shared between that thread
     * (atomicOption) and MyListener, which resets it after every page selection.
     */
    private val atomicInteger = AtomicInteger(0)
    /**
     * Time of the last back press that showed the exit toast; 0 means no press yet.
     */
    private var mExitTime: Long = 0
    /**
     * Keeps the splash wait loop running; setting it to false ends the wait early.
     */
    private var bool = true
    /**
     * Set once the activity is leaving, so the splash thread's finally block does not open
     * HomeActivity a second time or after the user has quit.
     */
    private var exit = false
    /**
     * Must be true for the splash thread to open HomeActivity; it starts true and is set true
     * again when area data has been saved.
     */
    var isLoad: Boolean? = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)   //无title
        setContentView(R.layout.activity_splashscreen)

        // initView must run first, because initData and initMonitor dereference the views with !!
        // and would throw on null.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {

        imgBg = findViewById<View>(R.id.imgBg) as ImageView
        home_rel = findViewById<View>(R.id.home_rel) as RelativeLayout
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        viewGroup = findViewById<View>(R.id.viewGroup) as ViewGroup
        nextPageBtn = findViewById<View>(R.id.nextPageBtn) as Button
        // The "next" button stays hidden until the last guide page is selected.
        nextPageBtn!!.visibility = View.GONE
    }

    private fun initData() {
        //地域信息
        if (areaMap === null) {
            // Reused if already present, so a repeated call starts from an empty map before pid is
            // set.
            areaMap = HashMap<String, String>()
        } else {
            areaMap!!.clear()
        }
        areaMap!!["pid"] = "0"
        // Only checks whether top-level areas are stored locally; a non-empty result is discarded,
        // and an empty or null one triggers the network fetch handled by Area.
        val areaList = SQLiteDBAreaInfo.getAreaList(SQLiteDBHelper
                .getInstance(), " where parentId=0 ")
        if (areaList != null && areaList.size != 0) {
            (areaList as MutableList).clear()

        } else {
            // 本地没有地域信息时从网络获取
            UserBasicNetCore.Area(Area())
        }
        Logger.i("Litest", "手机分辨率    " + PublicTools.getDisplayMetrics().x + " x "
                + PublicTools.getDisplayMetrics().y)
        imgBg!!.setImageBitmap(PublicTools.readBitMap(this, R.drawable.t3))

        /*启动好并发任务线程，等待主线程调用*/
        if (MyService.getInstance() == null) {
            // The service is started only when no instance exists yet, so a relaunch does not
            // start it twice.
            val intent = Intent()
            intent.setClass(this, MyService::class.java)
            startService(intent)
        }
        //第一次使用APP
        if (!SharedPreFerencesTools.getIsFirstInter()) {
            // First use: the guide pager replaces the static background. The nextPageBtn click
            // sets the flag to true, so later launches take the splash branch.
            imgBg!!.visibility = View.GONE
            home_rel!!.visibility = View.VISIBLE
            viewList = ArrayList()
            viewPageAdapter = AdPageAdapter()
            viewPageAdapter!!.setData(viewList)
            viewPager!!.adapter = viewPageAdapter
            viewPager!!.offscreenPageLimit = 1  //缓存页数
            viewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)  //设置页与页之间间隔
            viewPager!!.setOnPageChangeListener(MyListener())     //设置页切换监听事件
            viewPager!!.currentItem = 0  //设置默认选中界面
            initViewPager()

            builder = DisplayImageOptions.Builder()
            builder!!.cacheOnDisk(true)

            // Auto-advance loop: each pass posts the current index as the message's what to
            // viewHandler, then atomicOption advances the index and sleeps 5 s, which sets the
            // paging interval.
            val thread = Thread(object : Runnable {

                override fun run() {
                    while (bool1) {
                        if (isContinue) {
                            viewHandler.sendEmptyMessage(atomicInteger.get())      //向handler发送消息，切换到当前索引的页面
                            atomicOption()                         //设置原子变量
                        }
                    }
                }
            })
            thread.start()
        } else {
            imgBg!!.visibility = View.VISIBLE
            home_rel!!.visibility = View.GONE
            // Auto-login runs only for a stored non-zero user id with a non-empty phone number and
            // password.
            if (SharedPreFerencesTools.getUserId() != 0) {
                SharedPreFerencesTools.getPhoneNo()
                SharedPreFerencesTools.getPass()
                if (SharedPreFerencesTools.getPhoneNo() != "" && SharedPreFerencesTools.getPass() != "") {
                    // The command is registered before dataMap is filled, but the request only
                    // runs at doCommand, after Login.getMap has the mobile, password, ip and type
                    // entries to return.
                    ZLApplication.getInstance().addCommand("login", LoginCommand(Login()))     //登录
                    dataMap = HashMap()
                    val phoneNo = SharedPreFerencesTools.getPhoneNo()
                    dataMap!!["mobile"] = phoneNo
                    val pass = SharedPreFerencesTools.getPass()
                    dataMap!!["password"] = pass
                    dataMap!!["ip"] = "203.0.113.80"
                    dataMap!!["type"] = "0"
                    ZLApplication.getInstance().doCommand("login") //登录
                }
            }
            // Waits up to SPLASH_DISPLAY_LENGHT, polling every 100 ms so that a cleared bool ends
            // the wait within one step.
            val splashTread = object : Thread() {
                override fun run() {
                    try {
                        var waited = 0
                        while (bool && waited < SPLASH_DISPLAY_LENGHT) {
                            Thread.sleep(100)
                            if (bool) {
                                waited += 100
                            }
                        }
                    } catch (e: InterruptedException) {
                    } finally {
                        // Runs even after an interrupt. HomeActivity opens only if the user has
                        // not already left (exit) and isLoad is true; bool and exit are then set
                        // so this cannot repeat.
                        if (!exit && isLoad!!) {
                            val intent = Intent()
                            intent.setClass(this@SplashScreenActivity, HomeActivity::class.java)
                            startActivity(intent)
                            bool = false
                            exit = true
                            finish()
                        }
                    }
                }
            }
            splashTread.start()
        }
    }

    private fun initMonitor() {
        // Leaving the guide marks first entry as done and stops the auto-advance thread before
        // finishing.
        nextPageBtn!!.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@SplashScreenActivity, HomeActivity::class.java)
            startActivity(intent)
            SharedPreFerencesTools.setIsFirstInter(true)
            bool1 = false
            isContinue = false
            finish()
        }
    }

    /**
     * Builds four guide pages (t1 to t4) and one indicator dot per page, then hands the pages to
     * the adapter.
     */
    private fun initViewPager() {
        //防止重复创建
        if (viewList == null) {
            viewList = ArrayList()
        } else {
            viewList!!.clear()
        }
        var i = 0
        // The loop breaks after i == 3, so it always adds exactly four views; the else branch
        // covers i == 3.
        while (true) {
            viewPageView = LayoutInflater.from(this).inflate(R.layout.view_page_layout,
                    null)
            val viewPageRel = viewPageView!!.findViewById<View>(R.id.viewPageRel) as RelativeLayout
            val viewPageImg = viewPageView!!.findViewById<View>(R.id.viewPageImg) as ImageView
            val viewPageTxt = viewPageView!!.findViewById<View>(R.id.viewPageTxt) as TextView
            viewPageTxt.visibility = View.GONE
            when (i) {
                0 -> {
                    viewPageImg.setBackgroundResource(R.drawable.t1)
                    viewPageTxt.text = ""
                }
                1 -> {
                    viewPageImg.setBackgroundResource(R.drawable.t2)
                    viewPageTxt.text = ""
                }
                2 -> {
                    viewPageImg.setBackgroundResource(R.drawable.t3)
                    viewPageTxt.text = ""
                }
                else -> {
                    viewPageImg.setBackgroundResource(R.drawable.t4)
                    viewPageTxt.text = ""
                }
            }
            viewList!!.add(viewPageView!!)
            if (i == 3) {
                break
            }
            i++
        }

        // One dot per page (4). Each dot is 8 dp square with a 5 dp margin, and only the first
        // starts in the selected state.
        imageViews = arrayOfNulls(viewList!!.size) //设置小圆点的初始长度
        val imageViewParams = LinearLayout.LayoutParams(PublicTools.dip2px(8), PublicTools.dip2px(8))
        imageViewParams.setMargins(PublicTools.dip2px(5), PublicTools.dip2px(5),
                PublicTools.dip2px(5), PublicTools.dip2px(5))
        var j = 0
        val size = viewList!!.size
        while (j < size) {
            imageView = ImageView(this)
            imageViews!![j] = imageView
            if (j == 0) {
                imageViews!![j]!!.setBackgroundResource(R.drawable.viewpage_select_img_down)
            } else {
                imageViews!![j]!!.setBackgroundResource(R.drawable.viewpage_select_img_up)
            }
            viewGroup!!.addView(imageViews!![j], imageViewParams)
            j++
        }
        viewPageAdapter!!.setData(viewList)
        viewPageAdapter!!.notifyDataSetChanged()

    }

    /**
     * 更新handler下一个需要操作的view的索引
     */
    private fun atomicOption() {
        // Wraps past the last index by subtracting 4, matching the four pages: for example 3
        // becomes 4, then 0, so paging loops back to the first page.
        atomicInteger.incrementAndGet()
        if (atomicInteger.get() > imageViews!!.size - 1) {
            atomicInteger.getAndAdd(-4)
        }
        try {
            // Runs on the auto-advance thread, so the 5 s sleep blocks only that thread.
            Thread.sleep(5000)
        } catch (e: InterruptedException) {
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the
     * auto-advance thread are handled there, where the pager may be touched.
     */
    private val viewHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            viewPager!!.currentItem = msg.what
            super.handleMessage(msg)
        }
    }

    private inner class MyListener : ViewPager.OnPageChangeListener {
        //当页面滑动结束时，会回调该方法，当ViewPager=ViewPager.setCurrentItem时，也会调用该方法
        override fun onPageSelected(position: Int) {
            var pos = position

            // With four pages, positions are 0 to 3, so 3 % 4 leaves the index unchanged.
            if (pos > 2) {
                pos %= viewList!!.size
            }

            // The last page pauses auto-advance and shows the button; any other page resumes
            // advancing and hides it.
            if (pos == viewList!!.size - 1) {
                isContinue = false
                nextPageBtn!!.visibility = View.VISIBLE
            } else {
                isContinue = true
                nextPageBtn!!.visibility = View.GONE
            }

            // Moves the auto-advance index to the page after the selected one, so the next automatic
            // step continues from there.
            atomicInteger.getAndSet((pos + 1) % viewList!!.size)
            // Marks the dot at pos as selected and every other dot as unselected; for example, pos
            // 2 lights the third dot.
            for (i in imageViews!!.indices) {
                imageViews!![pos]!!.setBackgroundResource(R.drawable.viewpage_select_img_down)
                if (pos != i) {
                    imageViews!![i]!!.setBackgroundResource(R.drawable.viewpage_select_img_up)
                }
            }
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
        }

        override fun onPageScrollStateChanged(arg0: Int) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Double-back to exit: a press more than 2000 ms after the last recorded one only
            // shows the toast. For example, presses at t and t+1500 exit, but a second press at
            // t+2500 shows the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastView.ToastShow(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                mExitTime = System.currentTimeMillis()
            } else {
                // Clearing bool and setting exit keeps the splash thread from opening HomeActivity
                // after the user quits.
                bool = false
                exit = true
                finish()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {

        super.onDestroy()
        // Stops both background loops and blocks the splash navigation once the activity is gone.
        bool = false
        exit = true
        bool1 = false
        isContinue = false
    }

    /**
     * Supplies the login parameters from dataMap; on finish or error it only closes the loading
     * dialog and uses nothing from the result.
     */
    private inner class Login : LoginCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, String>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, bean: UserInfoBean) {
            dismissLoadingDialog()
        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
        }
    }

    inner class Area : AreaCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, String> {
            // Adds checkInfo, computed from "area_alltwo", to the shared areaMap on every request
            // build.
            areaMap!!["checkInfo"] = PublicTools.getChecKInfo("area_alltwo")
            return areaMap!!
        }

        override fun onFinish(code: Int, message: String, areaList: List<AreaBean>?) {
            // Code 1 means success; a non-empty list is saved on a new thread so the database
            // write stays off the caller's thread. Any other code shows the server message.
            if (code == 1) {
                if (areaList != null && areaList.size != 0) {
                    val areaSaveThread = Thread(AreaSaveRunnable(areaList))
                    areaSaveThread.start()
                }
            } else {
                // Posted with runOnUiThread so the toast is shown on the main thread.
                runOnUiThread(AreaToastRunnable(message))
            }
        }

        override fun onError(e: Exception) {

        }

        inner class AreaToastRunnable(private val message: String) : Runnable {

            override fun run() {
                ToastView.ToastShow(this@SplashScreenActivity, message, Toast.LENGTH_SHORT)
            }

        }

        internal inner class AreaSaveRunnable(private val areaList: List<AreaBean>) : Runnable {

            /**
             * Replaces all stored areas, then posts AreaLoadedRunnable with the start time so the
             * elapsed milliseconds can be logged on the main thread.
             */
            override fun run() {
                val time = System.currentTimeMillis()
                SQLiteDBAreaInfo.updateAllArea(SQLiteDBHelper.getInstance(), areaList)
                runOnUiThread(AreaLoadedRunnable(time))
            }

        }

        internal inner class AreaLoadedRunnable(private val time: Long) : Runnable {

            override fun run() {
                // Allows the splash thread's finally block to open HomeActivity.
                isLoad = true
                Logger.i("Litest", "数据加载完毕    " + (System.currentTimeMillis() - time))
            }

        }

    }
}
