/*
 * Hosts a three-page ViewPager of fragments under a row of three tappable labels, with an
 * indicator image that slides beneath the selected label. onCreate runs initView, initData and
 * initMonitor in that order. Views are looked up first, then the indicator is sized and offset and
 * the pages are built, and only then is the page listener that reads the offset attached. Tapping
 * a label sets the pager's current item, and the page listener then moves the indicator and
 * recolors the labels. A static INSTANCE holds the resumed activity for other code until it is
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
import com.vallerix.proj.fragment.IntegralExpandFragment
import com.vallerix.proj.fragment.IntegralFragment
import com.vallerix.proj.fragment.IntegralIncomeFragment
import com.vallerix.proj.tools.PublicTools

import java.util.ArrayList

class IntegralActivity : FragmentActivity() {
    private var backBtn: Button? = null
    private var title: TextView? = null

    private var mViewPager: ViewPager? = null
    private var allLin: RelativeLayout? = null
    private var incomeLin: RelativeLayout? = null
    private var expendLin: RelativeLayout? = null

    private var imgView: ImageView? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var text3: TextView? = null
    /**
     * Color of unselected labels, read from text3 before any label is recolored, so it holds the
     * layout's default color.
     */
    private var normalColor: Int = 0

    private var fragmentList: MutableList<BaseFragment>? = null
    private var stripTitle: MutableList<String>? = null
    private var pageAdapter: ViewPageAdapter? = null

    private var dm: DisplayMetrics? = null
    /**
     * Starting x offset of the indicator in pixels, set by InitImageView; it stays 0 until then.
     */
    private var offset: Int = 0
    private var bmpW: Int = 0
    private val pagerCount = 3
    /**
     * Page the indicator currently sits under; onPageSelected animates from it and then replaces
     * it.
     */
    private var currIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral)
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
        normalColor = text3!!.currentTextColor

        backBtn = findViewById(R.id.backBtn) as Button
        title = findViewById(R.id.title) as TextView
        backBtn!!.visibility = View.VISIBLE

        title!!.text = "我的积分"
        // This listener is built while offset is still 0, so its step is 0; initMonitor later
        // installs a new one that replaces it.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
    }

    private fun initData() {
        val lp = imgView!!
                .getLayoutParams() as LinearLayout.LayoutParams
        // Each of the pagerCount tabs gets an equal share of the display width, e.g. a 1080 px
        // display gives a 360 px indicator.
        lp.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.setLayoutParams(lp)
        // Must run before initMonitor so that offset is known when the working page listener is
        // created.
        InitImageView()
        updateView()
    }

    private fun initMonitor() {
        // Created after InitImageView, so this listener's step uses the computed offset.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
        allLin!!.setOnClickListener(MyOnClickListener(0))
        incomeLin!!.setOnClickListener(MyOnClickListener(1))
        expendLin!!.setOnClickListener(MyOnClickListener(2))
        backBtn!!.setOnClickListener(View.OnClickListener { finish() })
    }

    /**
     * Builds a new fragment list and a new adapter on each call and resets the pager to the first
     * page; stripTitle is left empty. The first label is highlighted here to match the reset to
     * page 0.
     */
    fun updateView() {
        fragmentList = ArrayList()
        stripTitle = ArrayList()

        fragmentList!!.add(IntegralFragment())
        fragmentList!!.add(IntegralIncomeFragment())
        fragmentList!!.add(IntegralExpandFragment())

        pageAdapter = ViewPageAdapter(
                supportFragmentManager, fragmentList, stripTitle)

        //viewPager的预加载机制
        mViewPager!!.pageMargin = 2
        // Keeps one page on each side of the current one created, so a neighbouring page is ready
        // when swiped to.
        mViewPager!!.offscreenPageLimit = 1
        mViewPager!!.setPageMarginDrawable(
                android.R.drawable.divider_horizontal_bright)
        mViewPager!!.adapter = pageAdapter
        mViewPager!!.currentItem = 0
        text1!!.setTextColor(-0xc3c3c4)
    }

    /**
     * Each label is bound to its page index (0, 1, 2); changing the current item leaves the
     * indicator and colors to the page listener.
     */
    private inner class MyOnClickListener(// 页卡编号
            private var index: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            mViewPager!!.currentItem = index
        }

    }

    /**
     * 页卡切换监听
     */
    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Distance between neighbouring tab positions: on a 1080 px screen offset is 120, so one
         * is 360, the same as the indicator width.
         */
        internal var one = offset * pagerCount// 页卡1 -> 页卡2 偏移量
        internal var two = one * pagerCount// 页卡1 -> 页卡3 偏移量

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageSelected(arg0: Int) {
            // Animates from the previous tab's position to the new one, e.g. from page 0 to page 2
            // with one = 360 it moves from 0 to 720 px; currIndex changes only after the start
            // point has been read.
            val animation = TranslateAnimation(
                    (one * currIndex).toFloat(), (one * arg0).toFloat(), 0f, 0f)
            currIndex = arg0
            animation.fillAfter = true// True:图片停在动画结束位置
            animation.duration = 300
            imgView!!.startAnimation(animation)
            // Highlights the selected label and restores normalColor on the other two.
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

        override fun onPageScrollStateChanged(arg0: Int) {

        }

    }

    var updateView: Runnable? = null

    private fun InitImageView() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        // One ninth of the screen width, e.g. 1080 / 3 / 3 = 120 px; integer division drops any
        // remainder.
        offset = width / pagerCount / pagerCount

        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        imgView!!.imageMatrix = matrix// 设置动画初始位置
    }

    /**
     * Returning true lets the options menu be shown, even though nothing is added to it here.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    public override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {

        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the internal menu implementation has setOptionalIconsVisible, which is called
            // through reflection so that overflow items show their icons; any failure is ignored
            // and the menu opens as usual.
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    val m = menu.javaClass.getDeclaredMethod(
                            "setOptionalIconsVisible", java.lang.Boolean.TYPE)
                    m.isAccessible = true
                    m.invoke(menu, true)
                } catch (e: Exception) {
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Closes the activity when the back key goes down, instead of passing the key to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so it no longer points at a destroyed activity.
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The reference is set only when it is empty, so an existing reference is not overwritten.
        if (INSTANCE == null) {
            INSTANCE = this
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        override fun onPreExecute() { // 运行在UI线程中
            super.onPreExecute()

        }

        override fun doInBackground(vararg arg0: String): Boolean? { // 运行在子线程中
            // doInBackground runs off the main thread, so the view rebuild is posted to the UI
            // thread; the task returns true without waiting for the rebuild to finish.
            runOnUiThread { updateView() }

            return true
        }

        override fun onPostExecute(result: Boolean?) {
            // 运行在主线程中
            super.onPostExecute(result)

        }

        override fun onProgressUpdate(vararg values: String) { // 运行在主线程中
            super.onProgressUpdate(*values)

        }

        override fun onCancelled() { // 运行在主线程中
            super.onCancelled()

        }
    }

    companion object {
        var INSTANCE: IntegralActivity? = null
    }
}
