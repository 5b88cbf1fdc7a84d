/*
 * Shows four bidding fragments in a swipeable pager, with a row of tab labels and an indicator
 * image that slides under the selected tab. onCreate runs initView, initData and initMonitor in
 * that order: it looks up the views, sizes and positions the indicator, builds the pager adapter,
 * and then attaches the click and page listeners. Swipes and tab clicks both end in
 * MyOnPageChangeListener.onPageSelected, which animates the indicator from currIndex to the new
 * page and recolors the four labels. The companion INSTANCE holds the resumed activity until it is
 * destroyed.
 */
package com.vallerix.proj.activity

import android.graphics.Matrix
import android.os.AsyncTask
import android.os.Bundle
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
import com.vallerix.proj.fragment.BidChangeFragment
import com.vallerix.proj.fragment.BidNoticeFragment
import com.vallerix.proj.fragment.BidPurchaseFragment
import com.vallerix.proj.fragment.BidWinFragment
import com.vallerix.proj.tools.PublicTools

class BidActivity : BaseActivity() {
    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var operationBtn: Button

    private lateinit var mViewPager: ViewPager
    private lateinit var fragmentList: MutableList<BaseFragment>
    private lateinit var stripTitle: MutableList<String>
    private lateinit var pageAdapter: ViewPageAdapter
    /**
     * Drives the indicator width and all offsets, so it has to equal the number of fragments added
     * in updateView, which is four.
     */
    private val pagerCount = 4 //viewpage数量

    private lateinit var demandLin: RelativeLayout
    private lateinit var askBuyLin: RelativeLayout
    private lateinit var askBuyLin1: RelativeLayout
    private lateinit var askBuyLin2: RelativeLayout

    private lateinit var imgView: ImageView //底部滚动条图片
    /**
     * The page the indicator currently sits under and where the next animation starts; only
     * onPageSelected changes it.
     */
    private var currIndex: Int = 0 //当前页卡编号
    private var bmpW: Int = 0
    /**
     * Set in InitImageView; the page listener multiplies it by pagerCount to get the distance of
     * one tab step.
     */
    private var offset: Int = 0 //偏移量
    private lateinit var text1: TextView //底部标题
    private lateinit var text2: TextView //底部标题
    private lateinit var text3: TextView //底部标题
    private lateinit var text4: TextView //底部标题
    var updateView: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bid)
        initView()
        initData()
        initMonitor()

    }
    private fun initView() {
        title = findViewById<TextView>(R.id.title)
        title.text = "招投标"
        backBtn = findViewById<Button>(R.id.backBtn)
        backBtn.visibility = View.VISIBLE
        operationBtn = findViewById<Button>(R.id.operationBtn)
        operationBtn.visibility = View.GONE
        operationBtn.setBackgroundResource(R.drawable.icon_search)
        // The cast needs the button's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        val lParams = operationBtn.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn.layoutParams = lParams
        mViewPager = findViewById<ViewPager>(R.id.viewpage)
        demandLin = findViewById<RelativeLayout>(R.id.demandLin)
        askBuyLin = findViewById<RelativeLayout>(R.id.askBuyLin)
        askBuyLin1 = findViewById<RelativeLayout>(R.id.askBuyLin1)
        askBuyLin2 = findViewById<RelativeLayout>(R.id.askBuyLin2)
        imgView = findViewById<ImageView>(R.id.imgView)
        text1 = findViewById<TextView>(R.id.text1)
        text2 = findViewById<TextView>(R.id.text2)
        text3 = findViewById<TextView>(R.id.text3)
        text4 = findViewById<TextView>(R.id.text4)
        // This listener reads offset at construction, while offset is still 0; initMonitor later
        // installs a fresh listener after initData has computed offset.
        mViewPager.setOnPageChangeListener(MyOnPageChangeListener())
    }
    private fun initData() {
        // dismissLoad is the public way to close this dialog.
        showLoadingDialog("正在加载数据，请稍候...")

        // The cast assumes the indicator's parent is a LinearLayout.
        val linearParams = imgView.layoutParams as LinearLayout.LayoutParams
        // On a 1080 px wide screen this makes the indicator 270 px, one tab wide.
        linearParams.width = PublicTools.getDisplayMetrics().x / pagerCount//滚动条宽度为屏幕宽度除以页卡数量
        imgView.layoutParams = linearParams
        InitImageView()
        updateView()
    }

    /**
     * Must run after initData so that the new MyOnPageChangeListener captures the computed offset
     * instead of 0.
     */
    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        operationBtn.setOnClickListener(Click())
        mViewPager.setOnPageChangeListener(MyOnPageChangeListener()) //页卡切换监听
        demandLin.setOnClickListener(MyOnClickListener(0)) //为RelativeLayout添加监听器
        askBuyLin.setOnClickListener(MyOnClickListener(1)) //为RelativeLayout添加监听器
        askBuyLin1.setOnClickListener(MyOnClickListener(2)) //为RelativeLayout添加监听器
        askBuyLin2.setOnClickListener(MyOnClickListener(3)) //为RelativeLayout添加监听器
    }
    fun dismissLoad() {
        dismissLoadingDialog()
    }

    fun updateView() {
        // Fresh lists are built on each call; the order of the adds fixes pages 0 to 3, which must
        // match the tab click indexes and text1 to text4.
        fragmentList = ArrayList<BaseFragment>()
        stripTitle = ArrayList<String>()
        fragmentList.add(BidNoticeFragment())
        fragmentList.add(BidWinFragment())
        fragmentList.add(BidChangeFragment())
        fragmentList.add(BidPurchaseFragment())
        // stripTitle is passed in empty.
        pageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, stripTitle)
        mViewPager.pageMargin = 2
        // Keeps one page on each side of the current one alive.
        mViewPager.offscreenPageLimit = 1
        mViewPager.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager.adapter = pageAdapter
        mViewPager.currentItem = 0
        // Highlights the first label to match page 0 at startup, because no page selection has
        // recolored the labels yet.
        text1.setTextColor(0xffcf8b38.toInt())
    }
    private fun InitImageView() {
        /**
         * 获取分辨率宽度
         */
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        // Integer division: at 1080 px, 1080/4 = 270, then 270/4 = 67.
        offset = screenW / pagerCount / pagerCount
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        // Only shifts the image inside the view; page changes move the view itself with
        // TranslateAnimation.
        imgView.imageMatrix = matrix// 设置动画初始位置
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference whichever instance it currently holds.
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Set only when empty, so a second resumed instance does not replace one already stored.
        if (INSTANCE == null) {
            INSTANCE = this
        }
    }

    private var mExitTime: Long = 0
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Only backBtn is handled; clicks on operationBtn fall through and do nothing.
            when (v.id) {
                R.id.backBtn -> {
                    finish()
                }
            }
        }
    }

    /**
     * Setting currentItem makes the pager report the page change, which moves the indicator and
     * recolors the labels.
     */
    private inner class MyOnClickListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            mViewPager.currentItem = index
        }
    }

    /**
     * 页卡切换监听
     */
    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Captured when the listener is created; with offset 67 and four pages, one tab step is
         * 268 px.
         */
        internal var one: Int = offset * pagerCount// 页卡1 -> 页卡2 偏移量
        internal var two: Int = one * pagerCount// 页卡1 -> 页卡3 偏移量
        override fun onPageScrollStateChanged(arg0: Int) {}
        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
        override fun onPageSelected(arg0: Int) {
            // Both ends are relative to the view's laid-out position; going from page 0 to page 2
            // with one = 268 animates from 0 to 536 px.
            val animation = TranslateAnimation(
                    (one * currIndex).toFloat(), (one * arg0).toFloat(), 0f, 0f)
            // Updated only after the animation is built, so the start point still uses the
            // previous page.
            currIndex = arg0
            // Because the image stays at the end point, the next animation's start, one *
            // currIndex, matches where the image actually is.
            animation.fillAfter = true// True:图片停在动画结束位置
            animation.duration = 300//300
            imgView.startAnimation(animation)
            // A page index outside 0 to 3 leaves the label colors as they were.
            when (arg0) {
                0 -> {
                    text1.setTextColor(0xffcf8b38.toInt())
                    text2.setTextColor(0xff3c3c3c.toInt())
                    text3.setTextColor(0xff3c3c3c.toInt())
                    text4.setTextColor(0xff3c3c3c.toInt())
                }
                1 -> {
                    text1.setTextColor(0xff3c3c3c.toInt())
                    text2.setTextColor(0xffcf8b38.toInt())
                    text3.setTextColor(0xff3c3c3c.toInt())
                    text4.setTextColor(0xff3c3c3c.toInt())
                }
                2 -> {
                    text1.setTextColor(0xff3c3c3c.toInt())
                    text2.setTextColor(0xff3c3c3c.toInt())
                    text3.setTextColor(0xffcf8b38.toInt())
                    text4.setTextColor(0xff3c3c3c.toInt())
                }
                3 -> {
                    text1.setTextColor(0xff3c3c3c.toInt())
                    text2.setTextColor(0xff3c3c3c.toInt())
                    text3.setTextColor(0xff3c3c3c.toInt())
                    text4.setTextColor(0xffcf8b38.toInt())
                }
            }
        }
    }

    /**
     * Rebuilds the pager through updateView; the background step only posts the work back to the
     * UI thread and returns true.
     */
    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Boolean? {
            // updateView changes views and the fragment adapter, so it is posted to the main
            // thread instead of running on the worker thread.
            runOnUiThread(UpdateRunnable())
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

        private inner class UpdateRunnable : Runnable {
            override fun run() {
                updateView()
            }
        }
    }
    companion object {
        /**
         * Holds the activity between onResume and onDestroy, giving other code access to it.
         */
        var INSTANCE: BidActivity? = null
    }
}
