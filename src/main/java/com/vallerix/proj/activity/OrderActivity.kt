package com.vallerix.proj.activity

import android.graphics.Matrix
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.adapter.ViewPageAdapter
import com.vallerix.proj.fragment.BaseFragment
import com.vallerix.proj.fragment.OrderAllFragment
import com.vallerix.proj.fragment.OrderRefundFragment
import com.vallerix.proj.fragment.OrderUnEvaluationFragment
import com.vallerix.proj.fragment.OrderUnPayFragment
import com.vallerix.proj.fragment.OrderUnReceiveFragment
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools

/**
 * 我的订单
 *
 */
class OrderActivity : FragmentActivity() {
    private var title: TextView? = null
    var updateView: Runnable? = null

    private var backBtn: Button? = null
    private var operationBtn: Button? = null

    private val pagerCount = 5

    private var mViewPager: ViewPager? = null
    private var pageAdapter: ViewPageAdapter? = null
    private var fragmentList: MutableList<BaseFragment>? = null
    private var stripTitle: MutableList<String>? = null

    private var allLin: RelativeLayout? = null//待付款
    private var incomeLin: RelativeLayout? = null//待收货
    private var expendLin: RelativeLayout? = null//未评价
    private var refundLin: RelativeLayout? = null//退货/款
    private var myAllLin: RelativeLayout? = null//全部

    private var imgView: ImageView? = null

    private var text0: TextView? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var text3: TextView? = null
    private var text4: TextView? = null

    private var dm: DisplayMetrics? = null
    private var offset: Int = 0 //图片移动的偏移量
    private var currIndex: Int = 0//当前页卡编号
    private var bmpW: Int = 0//动画图片宽度

    private var tabPos: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        mViewPager = findViewById(R.id.viewpage) as ViewPager
        allLin = findViewById(R.id.allLin) as RelativeLayout
        incomeLin = findViewById(R.id.incomeLin) as RelativeLayout
        expendLin = findViewById(R.id.expendLin) as RelativeLayout
        refundLin = findViewById(R.id.refundLin) as RelativeLayout
        myAllLin = findViewById(R.id.myAllLin) as RelativeLayout

        imgView = findViewById(R.id.imgView) as ImageView
        text0 = findViewById(R.id.text0) as TextView
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        text3 = findViewById(R.id.text3) as TextView
        text4 = findViewById(R.id.text4) as TextView
        backBtn = findViewById(R.id.backBtn) as Button
        title = findViewById(R.id.title) as TextView
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.GONE
        title!!.text = "我的订单"
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())

        operationBtn!!.setBackgroundResource(R.drawable.icon_add)
        val layoutParams = operationBtn!!.layoutParams
        val lParams = layoutParams as RelativeLayout.LayoutParams
        // Makes the button a 25 dp square, though it stays hidden.
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams
    }

    private fun initData() {
        if (intent.extras != null) {
            // Bundle.getInt returns 0 when "tabPos" is absent, so the first tab is shown.
            tabPos = intent.extras!!.getInt("tabPos")
        }

        Logger.i("Litest", "pos= $tabPos")

        //改变滑动条长度
        val layoutParams = imgView!!.layoutParams
        val linearParams = layoutParams as LinearLayout.LayoutParams
        // One tab's width: a fifth of the x value from PublicTools, e.g. 1080 / 5 = 216.
        linearParams.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.layoutParams = linearParams

        //初始化滑动条位置
        InitImageView()

        updateView()
    }

    private fun initMonitor() {
        // Replaces the listener set in initView, which was built while offset was still 0.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
        // These indexes must match the order of fragmentList in updateView.
        myAllLin!!.setOnClickListener(MyOnClickListener(0))
        allLin!!.setOnClickListener(MyOnClickListener(1))
        incomeLin!!.setOnClickListener(MyOnClickListener(2))
        expendLin!!.setOnClickListener(MyOnClickListener(3))
        refundLin!!.setOnClickListener(MyOnClickListener(4))

        backBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // Runs after updateView has reset the pager to page 0, so the requested tab wins.
        mViewPager!!.currentItem = tabPos
    }

    internal fun updateView() {
        // Each call builds new fragments and a new adapter, and resets the pager to page 0.
        // stripTitle stays empty.
        fragmentList = ArrayList()
        stripTitle = ArrayList()

        fragmentList!!.add(OrderAllFragment())
        fragmentList!!.add(OrderUnPayFragment())
        fragmentList!!.add(OrderUnReceiveFragment())
        fragmentList!!.add(OrderUnEvaluationFragment())
        fragmentList!!.add(OrderRefundFragment())


        pageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, stripTitle)

        mViewPager!!.pageMargin = 2
        // Keeps one page on each side of the current one alive.
        mViewPager!!.offscreenPageLimit = 1
        mViewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager!!.adapter = pageAdapter
        mViewPager!!.currentItem = 0

        text0!!.setTextColor(0xFF3C3C3C.toInt())
    }

    fun setSelectTab(tabPoss: Int) {
        mViewPager!!.currentItem = tabPoss
    }

    /**
     * 初始化图片的位移像素
     */
    private fun InitImageView() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        val screenW = dm.widthPixels
        // Integer division by pagerCount twice. For a 1080 px wide display, 1080 / 5 / 5 = 43.
        offset = screenW / pagerCount / pagerCount
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)

        imgView!!.imageMatrix = matrix
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    fun setViewPagerItem(pos: Int) {
        mViewPager!!.currentItem = pos
    }

    private inner class MyOnClickListener(private var index: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            mViewPager!!.currentItem = index
        }
    }

    //通过反射让菜单项显示图标
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    // Reflection on the menu class's private method. Any exception is swallowed
                    // and the menu opens without icons.
                    val m = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", java.lang.Boolean.TYPE)
                    m.isAccessible = true
                    m.invoke(menu, true)
                } catch (e: Exception) {
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    /**
     * 重写页面切换事件
     *
     */
    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Captured once when the listener is built. The listener from initView sees offset 0, so
         * it is replaced by the one installed in initMonitor, which is built after InitImageView.
         * With offset 43, one is 215 and two is 1075.
         */
        internal var one = offset * pagerCount
        internal var two = one * pagerCount

        override fun onPageScrollStateChanged(position: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float,
                                    positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            Logger.i("Litest", "MyOnPageChangeListener   $position")
            // Slides the strip from the old tab's slot to the new one, in steps of one pixels per
            // tab. With one = 215, going from tab 1 to tab 3 moves it from 215 to 645.
            val animation = TranslateAnimation((one * currIndex).toFloat(),
                    (one * position).toFloat(), 0f, 0f)
            // Updated after the animation is built, so the next slide starts where this one ends.
            currIndex = position
            // Keeps the strip at the end position; without it the view snaps back to its start.
            animation.fillAfter = true
            animation.duration = 300
            imgView!!.startAnimation(animation)

            when (position) {
                0 -> {
                    text0!!.setTextColor(0xFF3C3C3C.toInt())
                    text1!!.setTextColor(0xFF3C3C3C.toInt())
                    text2!!.setTextColor(0xFF3C3C3C.toInt())
                    text3!!.setTextColor(0xFF3C3C3C.toInt())
                    text4!!.setTextColor(0xFF3C3C3C.toInt())
                }
                1 -> {
                    text0!!.setTextColor(0xFF3C3C3C.toInt())
                    text1!!.setTextColor(0xFF3C3C3C.toInt())
                    text2!!.setTextColor(0xFF3C3C3C.toInt())
                    text3!!.setTextColor(0xFF3C3C3C.toInt())
                    text4!!.setTextColor(0xFF3C3C3C.toInt())
                }
                2 -> {
                    text0!!.setTextColor(0xFF3C3C3C.toInt())
                    text1!!.setTextColor(0xFF3C3C3C.toInt())
                    text2!!.setTextColor(0xFF3C3C3C.toInt())
                    text3!!.setTextColor(0xFF3C3C3C.toInt())
                    text4!!.setTextColor(0xFF3C3C3C.toInt())
                }
                3 -> {
                    text0!!.setTextColor(0xFF3C3C3C.toInt())
                    text1!!.setTextColor(0xFF3C3C3C.toInt())
                    text2!!.setTextColor(0xFF3C3C3C.toInt())
                    text3!!.setTextColor(0xFF3C3C3C.toInt())
                    text4!!.setTextColor(0xFF3C3C3C.toInt())
                }
                4 -> {
                    text0!!.setTextColor(0xFF3C3C3C.toInt())
                    text1!!.setTextColor(0xFF3C3C3C.toInt())
                    text2!!.setTextColor(0xFF3C3C3C.toInt())
                    text3!!.setTextColor(0xFF3C3C3C.toInt())
                    text4!!.setTextColor(0xFF3C3C3C.toInt())
                }
                else -> {
                }
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Finishes on key down, so the back key is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Set only when empty, so a second instance resuming does not replace the first. It holds
        // the activity until onDestroy clears it.
        if (INSTANCE == null) INSTANCE = this
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Boolean? {
            // updateView touches views, so it is posted to the UI thread. true is returned at
            // once, without waiting for it to run.
            runOnUiThread { updateView() }
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
        }

        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
        }

        override fun onCancelled() {
            super.onCancelled()
        }
    }

    companion object {
        var INSTANCE: OrderActivity? = null
    }
}
