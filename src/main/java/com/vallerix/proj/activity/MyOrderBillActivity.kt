/*
 * Shows an order-bill screen with two fragment pages in a ViewPager, a row of tab headers and a
 * sliding indicator image beneath them. onCreate runs initView, initData and initMonitor in that
 * order. The views are bound first, then the indicator is sized and shifted and the pager adapter
 * is built, and only then are the final listeners attached. Tab clicks move the pager, and each
 * page change slides the indicator and recolors the headers, with currIndex tracking the page the
 * indicator sits on. The resumed activity is published through the companion INSTANCE until it is
 * destroyed.
 */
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
import com.vallerix.proj.fragment.OrderBillWfFragment
import com.vallerix.proj.fragment.OrderBillYfFragment
import com.vallerix.proj.tools.PublicTools

class MyOrderBillActivity : FragmentActivity() {

    companion object {
        /**
         * Set in onResume only while empty and cleared in onDestroy, so it holds the first
         * instance resumed since the last destroy.
         */
        var INSTANCE: MyOrderBillActivity? = null
    }

    private var dm: DisplayMetrics? = null
    private var allLin: RelativeLayout? = null
    private var incomeLin: RelativeLayout? = null
    private var expendLin: RelativeLayout? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var text3: TextView? = null
    private var normalColor: Int = 0
    private var mViewPager: ViewPager? = null
    private var backBtn: Button? = null
    private var title: TextView? = null
    private var imgView: ImageView? = null
    private var currIndex: Int = 0// 当前页卡编号
    private var bmpW: Int = 0// 横线图片宽度
    private var offset: Int = 0// 图片移动的偏移量

    /**
     * Used as the divisor for the indicator width and its offsets; on a screen 1080 wide, offset
     * becomes 270 and one indicator step becomes 540.
     */
    private val pagerCount = 2
    private var fragmentList: MutableList<BaseFragment>? = null
    private var stripTitle: MutableList<String>? = null
    private var pageAdapter: ViewPageAdapter? = null

    var updateView: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_bill)

        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        mViewPager = findViewById(R.id.viewpage) as ViewPager
        allLin = findViewById(R.id.allLin) as RelativeLayout
        incomeLin = findViewById(R.id.incomeLin) as RelativeLayout
        expendLin = findViewById(R.id.expendLin) as RelativeLayout
        imgView = findViewById(R.id.imgView) as ImageView
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        text3 = findViewById(R.id.text3) as TextView
        // Read before any header is recolored, so it holds the layout's default color, which is
        // later used to un-highlight tabs.
        normalColor = text3!!.currentTextColor
        backBtn = findViewById(R.id.backBtn) as Button
        title = findViewById(R.id.title) as TextView

        backBtn!!.visibility = View.VISIBLE
        title!!.text = "货单管理"

        //设置监听事件
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
    }

    private fun initData() {
        var layout = imgView!!.layoutParams as LinearLayout.LayoutParams
        // The indicator width is the PublicTools display x value split evenly across pagerCount
        // pages.
        layout.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.layoutParams = layout
        InitImageView()

        updateView()
    }

    private fun initMonitor() {
        // Replaces the listener set in initView; this one is built after InitImageView, so its one
        // and two fields use the computed offset instead of 0.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())

        allLin!!.setOnClickListener(MyOnClickListener(0))
        incomeLin!!.setOnClickListener(MyOnClickListener(1))
        expendLin!!.setOnClickListener(MyOnClickListener(2))

        backBtn!!.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    fun updateView() {
        // Each call builds new fragment instances and a new adapter, then returns to page 0 and
        // highlights the first header.
        fragmentList = ArrayList()
        stripTitle = ArrayList()

        fragmentList!!.add(OrderBillWfFragment())
        fragmentList!!.add(OrderBillYfFragment())

        //设置ViewPage适配器
        pageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, stripTitle)
        mViewPager!!.pageMargin = 2
        // Keeps one neighbor alive on each side, so with two pages neither fragment is torn down
        // when switching.
        mViewPager!!.offscreenPageLimit = 1
        mViewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager!!.adapter = pageAdapter
        mViewPager!!.currentItem = 0

        text1!!.setTextColor(-0xc3c3c4)
    }

    //初始化动画
    private fun InitImageView() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screanW = dm.widthPixels
        // A quarter of the screen width for two pages: a width of 1080 gives 270, the starting
        // shift applied to the indicator's image matrix.
        offset = (screanW / pagerCount) / pagerCount
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        imgView!!.imageMatrix = matrix// 设置动画初始位置
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    //刚显示菜单时调用，按一下菜单键，调用一次
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Reflection makes the overflow menu show item icons; any failure is ignored and the
            // menu opens normally.
            if (menu.javaClass.getSimpleName() == "MenuBuilder") {
                try {
                    val m = menu.javaClass
                        .getDeclaredMethod(
                            "setOptionalIconsVisible",
                            java.lang.Boolean.TYPE
                        )
                    m.setAccessible(true)
                    m.invoke(menu, true)
                } catch (e: Exception) {
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the screen directly and consumes the key, so the superclass never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (INSTANCE != null)
            INSTANCE = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (INSTANCE == null)
            INSTANCE = this
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    private inner class MyOnClickListener(private var index: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            mViewPager!!.currentItem = index
        }
    }

    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Captured when the listener is constructed, so later changes to offset do not reach it.
         */
        internal var one = offset * pagerCount// 页卡1 -> 页卡2 偏移量
        internal var two = one * pagerCount// 页卡1 -> 页卡3 偏移量

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}

        override fun onPageSelected(arg0: Int) {
            // Built before currIndex is updated, so it starts from the old page's position; going
            // from page 0 to 1 with one at 540, it moves from 0 to 540 px.
            val animation = TranslateAnimation(
                (one * currIndex).toFloat(),
                (one * arg0).toFloat(), 0f, 0f
            )
            currIndex = arg0
            animation.fillAfter = true// True:图片停在动画结束位置
            animation.duration = 300
            imgView!!.startAnimation(animation)
            // Highlights the selected page's header and resets the others to normalColor.
            when (arg0) {
                0 -> {
                    text1!!.setTextColor(-0xc3c3c4)
                    text2!!.setTextColor(normalColor)
                    text3!!.setTextColor(normalColor)
                }
                1 -> {
                    text1!!.setTextColor(normalColor)
                    text2!!.setTextColor(-0xc3c3c4)
                    text3!!.setTextColor(normalColor)
                }
                2 -> {
                    text1!!.setTextColor(normalColor)
                    text2!!.setTextColor(normalColor)
                    text3!!.setTextColor(-0xc3c3c4)
                }
            }
        }

        override fun onPageScrollStateChanged(arg0: Int) {}
    }

    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg arg0: String): Boolean? {
            // Posts the rebuild to the UI thread because updateView touches views and the fragment
            // manager; the background work itself returns true at once.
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
}
