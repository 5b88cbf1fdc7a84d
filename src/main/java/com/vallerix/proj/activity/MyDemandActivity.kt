/*
 * Shows a four-tab paged screen with a header of post and browse counts, an animated tab indicator
 * and an add button that leads to a release screen. onCreate runs initView, initData and
 * initMonitor in that order; each step relies on views or fields the step before it set. Counts
 * start from a SumCountBean passed in the intent and are replaced when the registered
 * "sum_count_detail" command reports success through the inner SumCount callback. The page
 * listener, the tab clicks and the indicator animation share currIndex and offset.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.graphics.Matrix
import android.os.AsyncTask
import android.os.Bundle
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
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.ViewPageAdapter
import com.vallerix.proj.bean.SumCountBean
import com.vallerix.proj.bll.command.detail.SumCountCommand
import com.vallerix.proj.bll.core.SumCountCore
import com.vallerix.proj.fragment.BaseFragment
import com.vallerix.proj.fragment.MyDemandAskBuyFragment
import com.vallerix.proj.fragment.MyDemandFragment
import com.vallerix.proj.fragment.MyDemandSupplyFragment
import com.vallerix.proj.fragment.MyDesignFragment
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.NoScrollViewPager
import com.vallerix.proj.view.ReviewDialog

/**
 * The running instance is published in INSTANCE between onResume and onDestroy, so refreshData can
 * be reached from outside.
 */
class MyDemandActivity : BaseActivity() {
    companion object {
        var INSTANCE: MyDemandActivity? = null
    }

    /**
     * Number of tabs and pages; it divides the screen width for the indicator size and for offset.
     */
    private val pagerCount = 4
    private var browseCountTv: TextView? = null
    private var postCountTv: TextView? = null
    private var fragmentList: MutableList<BaseFragment>? = null
    private var stripTitle: MutableList<String>? = null
    private var pageAdapter: ViewPageAdapter? = null
    private var mViewPager: NoScrollViewPager? = null
    private var allLin: RelativeLayout? = null
    private var incomeLin: RelativeLayout? = null
    private var expendLin: RelativeLayout? = null
    private var designLin: RelativeLayout? = null
    /**
     * Pixel value set by InitImageView; MyOnPageChangeListener derives its step per tab from it.
     */
    private var offset = 0
    private var bmpW = 0
    /**
     * Index of the page the indicator currently sits on; it is the start point of the next slide
     * animation.
     */
    private var currIndex = 0
    private var imgView: ImageView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var text3: TextView? = null
    private var text4: TextView? = null
    private var title: TextView? = null
    private var sumCountBean: SumCountBean? = null
    /**
     * Counts shown in the header, first from the intent and later from a successful
     * SumCount.onFinish.
     */
    private var bean: SumCountBean? = null
    /**
     * Request parameters handed to the command through SumCount.getMap; it is cleared and refilled
     * rather than replaced once created.
     */
    private var sumCountMap: MutableMap<String, Any>? = null
    private var dm: DisplayMetrics? = null
    var updateView: Runnable? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_demand)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        browseCountTv = findViewById(R.id.browseCountTv) as TextView
        postCountTv = findViewById(R.id.postCountTv) as TextView
        mViewPager =  findViewById(R.id.viewpage) as NoScrollViewPager
        allLin = findViewById(R.id.allLin) as RelativeLayout
        incomeLin = findViewById(R.id.incomeLin) as RelativeLayout
        expendLin = findViewById(R.id.expendLin) as RelativeLayout
        designLin = findViewById(R.id.designLin) as RelativeLayout
        imgView = findViewById(R.id.imgView) as ImageView
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        text3 = findViewById(R.id.text3) as TextView
        text4 = findViewById(R.id.text4) as TextView
        backBtn = findViewById(R.id.backBtn) as Button
        title = findViewById(R.id.title) as TextView
        postCountTv = findViewById(R.id.postCountTv) as TextView
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.VISIBLE
        title!!.text = "我的供求"
        // This listener is built before offset is set, so its step is 0; the listener set again in
        // initMonitor is built later and carries the real step.
        mViewPager!!.setOnPageChangeListener(this.MyOnPageChangeListener())
        operationBtn!!.setBackgroundResource(R.drawable.icon_add)
        val layoutParams = operationBtn!!.layoutParams
        val lParams = layoutParams as RelativeLayout.LayoutParams
        // Sizes the add button to a 25 dip square.
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams
    }
    private fun initData() {
        // Requires the launching intent to carry extras; with none, the !! throws before the
        // screen is set up.
        val bundle = intent.extras!!
        // The safe cast gives null for a missing or non-SumCountBean extra, and the fallback below
        // then shows a blank bean.
        bean = bundle.getSerializable("countBean") as? SumCountBean
        if (bean == null) {
            bean = SumCountBean()
        }
        var linearParams = imgView!!.layoutParams
        linearParams = linearParams as LinearLayout.LayoutParams
        // The indicator is one quarter of the width reported by PublicTools, so it covers one tab.
        linearParams.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.layoutParams = linearParams
        InitImageView()
        if (sumCountMap == null) {
            sumCountMap = HashMap<String, Any>()
        } else {
            sumCountMap!!.clear()
        }
        sumCountMap!!.put("id", SharedPreFerencesTools.getUserId())
        // Registers the command under the key refreshData later reuses; refreshData only works
        // after this line has run.
        ZLApplication.getInstance().addCommand("sum_count_detail", SumCountCommand(SumCount()))
        ZLApplication.getInstance().doCommand("sum_count_detail")
        updateView()
        // Shows the intent's counts at once, before the command's result arrives.
        updateDataView()
    }
    /**
     * Rebuilds the request map with the current user id and re-runs the command registered in
     * initData.
     */
    fun refreshData() {
        if (sumCountMap == null) {
            sumCountMap = HashMap<String, Any>()
        } else {
            sumCountMap!!.clear()
        }
        sumCountMap!!.put("id", SharedPreFerencesTools.getUserId())
        ZLApplication.getInstance().doCommand("sum_count_detail")
    }
    private fun updateDataView() {
        if (bean != null) {
            // The counts are concatenated as they stand, so a null field shows up in the text.
            postCountTv!!.text = bean!!.total_tie + "个帖子"
            browseCountTv!!.text = "被浏览" + bean!!.total_hits + "次"
        }
    }
    private fun initMonitor() {
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
        allLin!!.setOnClickListener(MyOnClickListener(0))
        incomeLin!!.setOnClickListener(MyOnClickListener(1))
        expendLin!!.setOnClickListener(MyOnClickListener(2))
        designLin!!.setOnClickListener(MyOnClickListener(3))
        backBtn!!.setOnClickListener {
            finish()
        }
        operationBtn!!.setOnClickListener {
            // An empty user name sends the user to the profile prompt instead of the release
            // screen.
            if (SharedPreFerencesTools.getUserName() == "") {
                showTipDialog()
            } else {
                val intent = Intent().setClass(this@MyDemandActivity, ReleaseDemandActivity::class.java)
                startActivityForResult(intent, 1008)
            }
        }
    }
    /**
     * Builds the four fragments in tab order, so index 0 to 3 matches text1 to text4 and the
     * MyOnClickListener indices.
     */
    fun updateView() {
        fragmentList = ArrayList()
        stripTitle = ArrayList()
        fragmentList!!.add(MyDemandFragment())
        fragmentList!!.add(MyDemandSupplyFragment())
        fragmentList!!.add(MyDemandAskBuyFragment())
        fragmentList!!.add(MyDesignFragment())
        // stripTitle is handed over empty; no tab titles come from it.
        pageAdapter = ViewPageAdapter(this.supportFragmentManager, fragmentList, stripTitle)
        mViewPager!!.setPageMargin(2)
        // Keeps one page on each side of the current one alive.
        mViewPager!!.setOffscreenPageLimit(1)
        mViewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager!!.adapter = pageAdapter
        mViewPager!!.currentItem = 0
        // Marks the first tab label by hand, because setting page 0 here does not go through
        // onPageSelected.
        text1!!.setTextColor(-0xc3c3c4)
    }
    private fun InitImageView() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        // Two integer divisions by four: a 1080 px wide screen gives 1080 / 4 = 270, then 270 / 4
        // = 67.
        offset = screenW / pagerCount / pagerCount
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        imgView!!.imageMatrix = matrix
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the class named MenuBuilder is handled; any other menu type skips the
            // reflection.
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    // Calls setOptionalIconsVisible through reflection so overflow items show
                    // icons; any exception is dropped and the menu opens as usual.
                    val m = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", java.lang.Boolean.TYPE)
                    m.isAccessible = true
                    m.invoke(menu, true)
                } catch (e: Exception) {
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }
    private fun showTipDialog() {
        // The OK button is looked up inside the dialog's own layout; tapping it opens the profile
        // screen and closes the dialog.
        val dialog = ReviewDialog.getGoDialog(this, resources.getString(R.string.dialog_my_user_info_tip))
        val okBtn = dialog.findViewById(R.id.ok) as Button
        okBtn.setOnClickListener {
            val intent = Intent().setClass(this@MyDemandActivity, UserBasicInfoAddActivity::class.java)
            this@MyDemandActivity.startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result: Boolean = false
        // Only the back key's press finishes the activity and consumes the event; every other key
        // goes to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            result = true
        } else {
            result = super.onKeyDown(keyCode, event)
        }
        return result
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
        // Keeps an existing reference; onDestroy clears it so a later instance can register.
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
    private inner class SumCount : SumCountCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }
        /**
         * Returns the shared map itself, so what refreshData puts into it is what the command
         * reads.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return sumCountMap
        }

        /**
         * Only code 1 replaces the counts; any other code, and onError, leave the header as it
         * was.
         */
        override fun onFinish(code: Int, message: String, sumBean: SumCountBean) {
            if (code == 1) {
                bean = sumBean
                updateDataView()
            }
        }
        override fun onError(e: Exception) {
        }
    }
    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Step per tab: with offset 67, one = 67 * 4 = 268 px.
         */
        internal var one = offset * pagerCount
        internal var two = one * pagerCount
        /**
         * Reads text2's colors when the listener is built, so text2 must already be found by
         * initView.
         */
        private val normalColors = text2!!.textColors
        override fun onPageScrollStateChanged(arg0: Int) {}
        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
        override fun onPageSelected(arg0: Int) {
            // Slides from the old tab to the new one; going from page 0 to page 2 with one = 268
            // moves from 0 to 536 px.
            val animation = TranslateAnimation((one * currIndex).toFloat(), (one * arg0).toFloat(), 0f, 0f)
            // Updated before the animation starts so the next selection starts from this page.
            currIndex = arg0
            // Keeps the indicator at the end position after the 300 ms slide.
            animation.fillAfter = true
            animation.duration = 300
            imgView!!.startAnimation(animation)
            // Highlights the selected label and gives the other three the colors saved from text2.
            when (arg0) {
                0 -> {
                    text1!!.setTextColor(-0xc3c3c4)
                    text2!!.setTextColor(normalColors)
                    text3!!.setTextColor(normalColors)
                    text4!!.setTextColor(normalColors)
                }
                1 -> {
                    text1!!.setTextColor(normalColors)
                    text2!!.setTextColor(-0xc3c3c4)
                    text3!!.setTextColor(normalColors)
                    text4!!.setTextColor(normalColors)
                }
                2 -> {
                    text1!!.setTextColor(normalColors)
                    text2!!.setTextColor(normalColors)
                    text3!!.setTextColor(-0xc3c3c4)
                    text4!!.setTextColor(normalColors)
                }
                3 -> {
                    text1!!.setTextColor(normalColors)
                    text2!!.setTextColor(normalColors)
                    text3!!.setTextColor(normalColors)
                    text4!!.setTextColor(-0xc3c3c4)
                }
            }
        }
    }
    private inner class MyOnClickListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Tapping a tab area switches the pager to the page with the same index.
            mViewPager!!.currentItem = index
        }
    }
    /**
     * Rebuilds the pages through an AsyncTask; the background step only posts the work back.
     */
    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {
        override fun doInBackground(vararg arg0: String): Boolean? {
            // updateView touches views and the fragment manager, so it is posted to the UI thread
            // instead of running on the worker thread.
            this@MyDemandActivity.runOnUiThread {
                updateView()
            }
            return true
        }
        override fun onPreExecute() {
            super.onPreExecute()
        }
        override// 这里的result就是上面doInBackground执行后的返回值
        fun onPostExecute(result: Boolean?) {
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
