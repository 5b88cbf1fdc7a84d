/*
 * Shows the user's collection totals above three collection pages in a swipe pager, with three tab
 * labels and a sliding indicator image. onCreate binds the views, then initData sends the user id
 * through the "sum_count_detail" command and shows any totals passed in the intent. The SumCount
 * callback replaces those totals when the command reports code 1. Tab clicks set the pager page,
 * and page changes slide the indicator and recolour the labels. The companion INSTANCE points at
 * the activity from its first resume until it is destroyed.
 */
package com.vallerix.proj.activity

import android.content.Intent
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
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.ViewPageAdapter
import com.vallerix.proj.bean.SumCountBean
import com.vallerix.proj.bll.command.detail.SumCountCommand
import com.vallerix.proj.bll.core.SumCountCore
import com.vallerix.proj.fragment.BaseFragment
import com.vallerix.proj.fragment.CollectionAllFragment
import com.vallerix.proj.fragment.CollectionDemandFragment
import com.vallerix.proj.fragment.CollectionGoodsFragment
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.NoScrollViewPager

class MyCollectionActivity : FragmentActivity() {

    /**
     * Stored and returned only through getUpdateView and setUpdateView.
     */
    private var updateView: Runnable? = null

    /**
     * Number of pages and tabs; it divides the screen width for the indicator's width and its
     * start offset.
     */
    private val pagerCount = 3

    private var fragmentList: MutableList<BaseFragment>? = null
    private var pageAdapter: ViewPageAdapter? = null
    private var stripTitle: MutableList<String>? = null
    /**
     * Page selected last, used as the start point of the next indicator animation.
     */
    private var currIndex: Int = 0
    /**
     * Set by InitImageView to screen width / 3 / 3, e.g. 1080 px gives 120.
     */
    private var offset: Int = 0
    private var bmpW: Int = 0
    private var dm: DisplayMetrics? = null
    private var collectionDetailTv: TextView? = null
    private var collectionCountTv: TextView? = null

    /**
     * Request parameters handed to the command through SumCount.getMap; holds only the user id
     * under "id".
     */
    private var sumCountMap: MutableMap<String, Any>? = null
    private var mViewPager: NoScrollViewPager? = null
    private var allLin: RelativeLayout? = null
    private var incomeLin: RelativeLayout? = null
    private var expendLin: RelativeLayout? = null

    private var imgView: ImageView? = null
    private var text1: TextView? = null
    private var text2: TextView? = null
    private var text3: TextView? = null
    /**
     * Original colour of text3, used to reset the labels of unselected tabs.
     */
    private var normalColor: Int = 0

    private var title: TextView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null

    /**
     * Totals shown in the header, first from the intent and later from a successful command
     * result.
     */
    private var bean: SumCountBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        // initView must run first because initData and initMonitor use the views it binds.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        collectionDetailTv = findViewById(R.id.collectionDetailTv) as TextView
        collectionCountTv = findViewById(R.id.collectionCountTv) as TextView
        mViewPager = findViewById(R.id.viewpage) as NoScrollViewPager
        allLin = findViewById(R.id.allLin) as RelativeLayout
        incomeLin = findViewById(R.id.incomeLin) as RelativeLayout
        expendLin = findViewById(R.id.expendLin) as RelativeLayout

        imgView = findViewById(R.id.imgView) as ImageView
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        text3 = findViewById(R.id.text3) as TextView
        // Captured before any tab is recoloured, so it holds the layout's own colour.
        normalColor = text3!!.currentTextColor

        backBtn = findViewById(R.id.backBtn) as Button
        title = findViewById(R.id.title) as TextView
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.GONE
        title!!.text = "我的收藏"
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
        operationBtn!!.setBackgroundResource(R.drawable.icon_add)
        // Makes the operation button a square 25 dp on each side.
        val lParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams
    }

    private fun initData() {
        // Throws if the intent carries no extras; `as?` gives null for a missing or other-typed
        // value, and the header then stays empty until the command succeeds.
        bean = intent.extras!!.getSerializable("countBean") as? SumCountBean
        val linearParams = imgView!!.layoutParams as LinearLayout.LayoutParams
        // Makes the indicator one third wide of the width from PublicTools, e.g. 1080 / 3 = 360.
        linearParams.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.layoutParams = linearParams
        // Reuses the map but clears it, so a repeated call keeps no stale keys.
        if (sumCountMap == null) {
            sumCountMap = HashMap<String, Any> ()
        } else {
            sumCountMap!!.clear()
        }
        sumCountMap!!.put("id", SharedPreFerencesTools.getUserId())
        // The command is registered under the same key that doCommand uses on the next line.
        ZLApplication.getInstance()
                .addCommand("sum_count_detail", SumCountCommand(SumCount()))
        ZLApplication.getInstance().doCommand("sum_count_detail")
        InitImageView()
        updateView()
        // Shows the intent's totals at once, without waiting for the command.
        updateDataView()
    }

    private fun updateDataView() {
        if (bean != null) {
            collectionCountTv!!.text = "" + bean!!.total_count
            // Builds the summary from the shop, goods and supply/demand counts of the bean.
            collectionDetailTv!!.text = "商铺" + bean!!.total_stcount + "家，商品" + bean!!.total_procount + "家，供求" + bean!!.total_gqcount + "条"
        }
    }

    private fun initMonitor() {
        // Replaces the listener from initView; this instance is built after InitImageView, so its
        // `one` and `two` come from the real offset and not from 0.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
        // Indexes 0 to 2 match the order in which updateView adds the fragments.
        allLin!!.setOnClickListener(MyOnClickListener(0))
        incomeLin!!.setOnClickListener(MyOnClickListener(1))
        expendLin!!.setOnClickListener(MyOnClickListener(2))
        backBtn!!.setOnClickListener { finish() }
        operationBtn!!.setOnClickListener {
            val intent = Intent().setClass(this@MyCollectionActivity, ReleaseDemandActivity::class.java)
            startActivity(intent)
        }
    }

    fun getUpdateView(): Runnable? {
        return updateView
    }

    fun setUpdateView(updateView: Runnable?) {
        this.updateView = updateView
    }

    /**
     * Builds new fragment instances and a new adapter on each call, then shows page 0. The title
     * list stays empty.
     */
    fun updateView() {
        fragmentList = ArrayList<BaseFragment>()
        stripTitle = ArrayList<String>()
        fragmentList!!.add(CollectionAllFragment())
        fragmentList!!.add(CollectionGoodsFragment())
        fragmentList!!.add(CollectionDemandFragment())
        pageAdapter = ViewPageAdapter(getSupportFragmentManager(), fragmentList, stripTitle)
        mViewPager!!.setPageMargin(2)
        mViewPager!!.setOffscreenPageLimit(1)
        mViewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager!!.setAdapter(pageAdapter)
        mViewPager!!.setCurrentItem(0)
        // Highlights the first label in opaque dark grey (0xFF3C3C3C) to match page 0.
        text1!!.setTextColor(-0xc3c3c4)
    }

    /**
     * Shifts the indicator image by `offset` through its image matrix. Integer division truncates,
     * e.g. 1000 / 3 / 3 = 111.
     */
    private fun InitImageView() {
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        offset = screenW / pagerCount / pagerCount
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        imgView!!.setImageMatrix(matrix)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Any reflection failure is swallowed, so the menu still opens but may show no icons.
     */
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        // Make icons visible in the overflow menu via reflection
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    val m = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", *arrayOf<Class<*>?>(java.lang.Boolean.TYPE))
                    m.setAccessible(true)
                    m.invoke(menu, true)
                } catch (e: Exception) {
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    /**
     * Back key down closes the activity directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Clears the static reference so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (INSTANCE != null)
            INSTANCE = null
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only the first resume sets INSTANCE; later resumes keep the existing reference.
     */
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

    /**
     * The background step only posts UpdateRunnable to the UI thread, which rebuilds the pages
     * through updateView; it returns true either way.
     */
    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Boolean? {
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

    /**
     * Jumps the pager to the fixed page index of the tab.
     */
    private inner class MyOnClickListener(private val index: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            mViewPager!!.setCurrentItem(index)
        }
    }

    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Width of one tab in pixels: offset * 3, e.g. 120 * 3 = 360 on a 1080 px screen. Fixed
         * when the listener is created.
         */
        internal var one = offset * pagerCount
        internal var two = one * pagerCount

        override fun onPageScrollStateChanged(arg0: Int) {

        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageSelected(index: Int) {
            // Slides from the old tab position (one * currIndex) to the new one. currIndex must
            // still hold the old page at this point.
            val animation = TranslateAnimation((one * currIndex).toFloat(), (one * index).toFloat(), 0f, 0f)
            currIndex = index
            // The view's layout position never changes, so fillAfter is what keeps the indicator
            // under the new tab after the animation.
            animation.fillAfter = true
            animation.duration = 300
            imgView!!.startAnimation(animation)
            // Highlights the selected label and resets the other two to normalColor.
            when (currIndex) {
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
    }

    /**
     * Callbacks for SumCountCommand. getMap supplies sumCountMap as the request, and only code 1
     * updates the bean and the header. Other codes and errors leave the current totals unchanged.
     */
    private inner class SumCount : SumCountCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any>? {
            return sumCountMap
        }

        override fun onFinish(code: Int, message: String, sumBean: SumCountBean) {
            if (code == 1) {
                bean = sumBean
                updateDataView()
            }
        }

        override fun onError(e: Exception) {
        }
    }

    companion object {

        /**
         * Live activity between its first resume and destroy, otherwise null.
         */
        var INSTANCE: MyCollectionActivity? = null
    }
}
