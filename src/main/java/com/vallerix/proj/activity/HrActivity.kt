/*
 * Hosts a two-page ViewPager of HrRecruitFragment and HrApplyJobFragment under a title bar, with
 * two tab headers and an ImageView indicator beneath them. onCreate binds views, then sizes the
 * indicator and builds the pager, then attaches listeners. Tapping a header sets the pager's
 * current item, and each page selection slides the indicator by one tab width and swaps the two
 * header text colors, tracked through currIndex. The companion INSTANCE holds the activity from
 * its first resume until it is destroyed.
 */
package com.vallerix.proj.activity

import android.graphics.Matrix
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.adapter.ViewPageAdapter
import com.vallerix.proj.fragment.BaseFragment
import com.vallerix.proj.fragment.HrApplyJobFragment
import com.vallerix.proj.fragment.HrRecruitFragment
import com.vallerix.proj.tools.PublicTools

class HrActivity : FragmentActivity() {

    private var backBtn: Button? = null
    private var operationBtn: Button? = null
    private var title: TextView? = null
    private var mViewPager: ViewPager? = null
    private var pageAdapter: ViewPageAdapter? = null
    /**
     * Number of pages and tabs; the indicator width is divided by it and the slide distance
     * multiplied by it.
     */
    private val pagerCount = 2
    private var fragmentList: MutableList<BaseFragment>? = null
    private var stripTitle: MutableList<String>? = null
    private var imgView: ImageView? = null

    private var demandLin: RelativeLayout? = null
    private var askBuyLin: RelativeLayout? = null
    private var text1: TextView? = null
    private var text2: TextView? = null

    private var bmpW: Int = 0
    /**
     * Horizontal shift of the indicator image, set by InitImageView to a quarter of the screen
     * width when pagerCount is 2.
     */
    private var offset: Int = 0
    private var mExitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hr)
        // initView must run first, because initData and initMonitor dereference the views it looks
        // up with !!, which would throw otherwise.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "找人找活"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE

        operationBtn = findViewById<View>(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.GONE
        operationBtn!!.setBackgroundResource(R.drawable.icon_search)

        var lParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams

        mViewPager = findViewById<View>(R.id.viewpage) as ViewPager

        demandLin = findViewById<View>(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById<View>(R.id.askBuyLin) as RelativeLayout
        imgView = findViewById<View>(R.id.imgView) as ImageView
        text1 = findViewById<View>(R.id.text1) as TextView
        text2 = findViewById<View>(R.id.text2) as TextView

        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())

    }

    private fun initData() {
        val linearParams = imgView!!.layoutParams as LinearLayout.LayoutParams //取控件imgView当前的布局参数
        // Each tab's indicator spans an equal share of the display width, e.g. 1080 / 2 = 540
        // pixels.
        linearParams.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.layoutParams = linearParams
        InitImageView()

        updateView()
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        // Replaces the listener set in initView; built after initData, its one and two use the
        // offset InitImageView computed, e.g. one = 540 on a 1080-pixel screen.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())

        // Header 0 opens the first page and header 1 the second, matching the order the fragments
        // are added in updateView.
        demandLin!!.setOnClickListener(MyOnClickListener(0))
        askBuyLin!!.setOnClickListener(MyOnClickListener(1))
    }

    var updateView: Runnable? = null

    internal fun updateView() {
        // Builds fresh lists and a fresh adapter on every call; stripTitle stays empty, so the
        // adapter receives no titles.
        fragmentList = ArrayList()
        stripTitle = ArrayList()

        fragmentList!!.add(HrRecruitFragment())
        fragmentList!!.add(HrApplyJobFragment())

        pageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, stripTitle)

        mViewPager!!.pageMargin = 2
        // Keeps one page on each side alive, so with two pages both fragments stay created.
        mViewPager!!.offscreenPageLimit = 1
        mViewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager!!.adapter = pageAdapter
        mViewPager!!.currentItem = 0

        // Marks the first header as selected to match currentItem 0; onPageSelected gives this
        // same value to whichever header is selected.
        text1!!.setTextColor(-0x3074c8)
    }


    /**
     * 初始化头标滚动条的初始位置
     */
    private fun InitImageView() {

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels


        // For two pages this is a quarter of the screen: 1080 / 2 / 2 = 270 pixels.
        offset = screenW / pagerCount / pagerCount

        val matrix = Matrix()
        // Shifts the drawn image right by offset inside imgView without moving the view itself.
        matrix.postTranslate(offset.toFloat(), 0f)
        imgView!!.imageMatrix = matrix

    }

    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Does no background work: it posts updateView to the UI thread, since that method touches
         * views, and returns true.
         */
        override fun doInBackground(vararg arg0: String): Boolean? {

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


    /**
     * Page last selected and the starting point of the next indicator slide; 0 matches the initial
     * currentItem.
     */
    private var currIndex = 0

    /**
     * 页卡切换监听
     */
    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Fixed when the listener is built, from offset at that moment; with offset 270 this gives
         * 540, one tab width.
         */
        internal var one = offset * pagerCount// 页卡1 -> 页卡2 偏移量
        internal var two = one * pagerCount// 页卡1 -> 页卡3 偏移量

        override fun onPageScrollStateChanged(arg0: Int) {}

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageSelected(arg0: Int) {
            // Slides from the old tab's position to the new one, e.g. going from page 0 to page 1
            // moves x from 0 to 540; currIndex must be read here, before it is updated below.
            val animation = TranslateAnimation((one * currIndex).toFloat(), (one * arg0).toFloat(), 0f, 0f)

            currIndex = arg0
            animation.fillAfter = true// True:图片停在动画结束位置
            animation.duration = 300
            imgView!!.startAnimation(animation)
            when (arg0) {
                0 -> {
                    text1!!.setTextColor(-0x3074c8)
                    text2!!.setTextColor(-0xc3c3c4)
                }
                1 -> {
                    text1!!.setTextColor(-0xc3c3c4)
                    text2!!.setTextColor(-0x3074c8)
                }
            }
        }


    }

    /**
     * ViewPager切换监听方法
     * setCurrentItem() 真正执行跳转
     */
    private inner class MyOnClickListener
    /**
     * 初始化顶部导航头部按钮编号    构造方法传递编号使用
     */
    (private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Changing the item fires onPageSelected, which moves the indicator and recolors the
            // headers.
            mViewPager!!.currentItem = index//真正执行跳转 设置当前的页面
        }

    }


    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Only backBtn is handled, so a click from operationBtn falls through and does
            // nothing.
            when (v.id) {
                R.id.backBtn -> this@HrActivity.finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so it does not outlive the activity.
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Set only when empty, so a later instance resumed while another is still held does not
        // replace it.
        if (INSTANCE == null) {
            INSTANCE = this
        }
    }


    companion object {

        var INSTANCE: HrActivity? = null
    }
}
