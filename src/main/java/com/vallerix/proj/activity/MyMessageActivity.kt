/*
 * Shows a three-page message screen: a ViewPager holds three fragments, and a row of three
 * tappable headers has an image indicator that slides under them. onCreate runs initView, initData
 * and initMonitor in that order, so views are looked up first, then the indicator is sized and the
 * pager is filled, and only then are listeners attached. Swipes and header taps both go through
 * MyOnPageChangeListener, which slides the indicator from the old slot to the new one and tracks
 * the page in currIndex. The companion INSTANCE holds the resumed activity, and WSAsyncTask
 * rebuilds the pager on the UI thread.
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
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.adapter.ViewPageAdapter
import com.vallerix.proj.fragment.BaseFragment
import com.vallerix.proj.fragment.MessageAllFragment
import com.vallerix.proj.fragment.MessageOrderFragment
import com.vallerix.proj.fragment.MessageSystemFragment
import com.vallerix.proj.tools.PublicTools

class MyMessageActivity : FragmentActivity() {

    /**
     * Number of pages, headers and indicator slots; the indicator width and offsets below are
     * divided by it.
     */
    private val pagerCount = 3
    private var mViewPager: ViewPager? = null
    private var fragmentList: MutableList<BaseFragment>? = null
    private var stripTitle: MutableList<String>? = null
    private var pageAdapter: ViewPageAdapter? = null
    private var allLin: RelativeLayout? = null
    private var incomeLin: RelativeLayout? = null
    private var expendLin: RelativeLayout? = null
    private var imgView: ImageView? = null
    private var dm: DisplayMetrics? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var text3: TextView? = null
    private var backBtn: Button? = null
    private var title: TextView? = null
    /**
     * Indicator start position in pixels, set by InitImageView.
     */
    private var offset: Int = 0
    /**
     * Index of the page the indicator currently sits under; it is read as the animation start
     * before being replaced.
     */
    private var currIndex: Int = 0
    private val bmpW: Int = 0

    var updateView: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_message)

        this.initView()
        this.initData()
        this.initMonitor()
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
        backBtn = findViewById(R.id.backBtn) as Button
        title = findViewById(R.id.title) as TextView
        backBtn!!.setVisibility(View.VISIBLE)
        title!!.setText("我的消息")
        // This listener is built while offset is still 0, so its step is zero; initMonitor
        // replaces it with one built after initData.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
    }

    private fun initData() {
        val imgParams = imgView!!.getLayoutParams() as LinearLayout.LayoutParams
        // Makes the indicator one slot wide, e.g. a 1080 px display gives 360 px.
        imgParams.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.setLayoutParams(imgParams)
        // Must run before initMonitor builds the page listener, which reads offset when it is
        // constructed.
        InitImageView()
        updateView()
    }

    private fun initMonitor() {
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
        // Header indexes 0, 1 and 2 match the order the fragments are added in updateView.
        allLin!!.setOnClickListener(MyOnClickListener(0))
        incomeLin!!.setOnClickListener(MyOnClickListener(1))
        expendLin!!.setOnClickListener(MyOnClickListener(2))
        backBtn!!.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(arg0: View) {
                finish()
            }
        })
    }

    /**
     * Builds fresh fragment and title lists and a new adapter on each call, so calling it again
     * replaces every page and returns to page 0; the title list is passed empty.
     */
    internal fun updateView() {
        fragmentList = ArrayList()
        stripTitle = ArrayList()
        fragmentList!!.add(MessageAllFragment())
        fragmentList!!.add(MessageSystemFragment())
        fragmentList!!.add(MessageOrderFragment())

        pageAdapter = ViewPageAdapter(getSupportFragmentManager(), fragmentList, stripTitle)

        mViewPager!!.setPageMargin(2)
        // Keeps one page on each side of the current one alive.
        mViewPager!!.setOffscreenPageLimit(1)
        mViewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager!!.setAdapter(pageAdapter)
        mViewPager!!.setCurrentItem(0)
        text1!!.setTextColor(0xff3c3c3c.toInt())
    }

    private fun InitImageView() {
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        // With three pages, a 1080 px screen gives 1080 / 3 / 3 = 120 px.
        offset = screenW / pagerCount / pagerCount
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        imgView!!.setImageMatrix(matrix) // 设置动画初始位置
    }

    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Per-page step of the indicator, fixed when the listener is constructed; with offset 120
         * it is 360 px, one slot width.
         */
        internal var one = offset * pagerCount*1
        internal var two = one * pagerCount

        public override fun onPageScrollStateChanged(arg0: Int) {}

        public override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}

        public override fun onPageSelected(arg0: Int) {
            // Animates from the previous slot to the new one, e.g. page 0 to page 2 with a 360 px
            // step moves from 0 to 720 px; currIndex must be read here before the next line
            // updates it.
            val animation = TranslateAnimation((one * currIndex).toFloat(), (one * arg0).toFloat(), 0f, 0f)
            currIndex = arg0
            // Without fillAfter the indicator would snap back to its start when the 300 ms
            // animation ends.
            animation.setFillAfter(true) // true表示图片停在动画结束位置
            animation.setDuration(300)
            imgView!!.startAnimation(animation)
            // Every branch sets all three headers to the same colour.
            when (arg0) {
                0 -> {
                    text1!!.setTextColor(0xff3c3c3c.toInt())
                    text2!!.setTextColor(0xff3c3c3c.toInt())
                    text3!!.setTextColor(0xff3c3c3c.toInt())
                }
                1 -> {
                    text1!!.setTextColor(0xff3c3c3c.toInt())
                    text2!!.setTextColor(0xff3c3c3c.toInt())
                    text3!!.setTextColor(0xff3c3c3c.toInt())
                }
                2 -> {
                    text1!!.setTextColor(0xff3c3c3c.toInt())
                    text2!!.setTextColor(0xff3c3c3c.toInt())
                    text3!!.setTextColor(0xff3c3c3c.toInt())
                }

            }

        }
    }

    private inner class MyOnClickListener : View.OnClickListener {
        private var index = 0

        constructor(i: Int) {
            index = i
        }

        public override fun onClick(v: View) {
            // Changing the page fires onPageSelected, which moves the indicator.
            mViewPager!!.setCurrentItem(index)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        // Only acts for this feature id and a non-null menu; in every case the superclass still
        // handles the call afterwards.
        if (featureId == 8 && menu != null) {
            // Reflection on the menu's class turns on icons for optional items; if the method is
            // missing or the call fails, the exception is swallowed and the menu opens as usual.
            if (menu!!.javaClass.getSimpleName() == "MenuBuilder") {
                try {
                    val m = menu!!.javaClass
                            .getDeclaredMethod(
                                    "setOptionalIconsVisible",
                                    java.lang.Boolean.TYPE)
                    m.setAccessible(true)
                    m.invoke(menu, true)
                } catch (e: Exception) {
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the activity on key down and returns true, so the superclass never handles
        // that press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference whenever any instance is destroyed, whether or not it is the
        // one stored.
        if (MyMessageActivity.INSTANCE != null) {
            MyMessageActivity.INSTANCE = null
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only the first resumed instance is stored; a later one does not overwrite it until
        // onDestroy clears the field.
        if (MyMessageActivity.INSTANCE == null) {
            MyMessageActivity.INSTANCE = this
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        protected override fun onPreExecute() {
            super.onPreExecute()
        }

        protected override fun doInBackground(vararg arg0: String): Boolean? {
            // The work is posted to the UI thread because updateView touches views and the
            // fragment manager; doInBackground returns true at once without waiting for it to run.
            this@MyMessageActivity.runOnUiThread {
                updateView()
            }
            return true
        }

        protected override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
        }

        protected override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
        }

        protected override fun onCancelled() {
            super.onCancelled()
        }
    }

    companion object {
        var INSTANCE: MyMessageActivity? = null
    }

}
