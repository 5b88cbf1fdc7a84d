/*
 * Shows a two-page tabbed screen: a ViewPager holds a DesignerFragment and a DesignerNeedFragment,
 * with two header tabs and an ImageView indicator that slides under the selected tab. onCreate
 * runs initView, initData and initMonitor in that order, and initData sets offset before
 * initMonitor builds the page listener that reads it. Selecting a page by swipe or by tapping a
 * tab animates the indicator, recolors the titles and shows the add button on the second page
 * only. The companion field holds a reference to a resumed instance until destroy.
 */
package com.vallerix.proj.activity

import android.content.Intent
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
import com.vallerix.proj.fragment.DesignerFragment
import com.vallerix.proj.fragment.DesignerNeedFragment
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog

class DesignActivity : FragmentActivity() {

    private var bmpW: Int = 0// 动画图片宽度
    private var offset: Int = 0// 动画图片偏移量
    private var currIndex = 0// 当前页卡编号

    /**
     * Number of pages, used both for the indicator width and for the offset arithmetic, so it must
     * match the two fragments added in updateView.
     */
    private val pagerCount = 2
    private var fragmentList: MutableList<BaseFragment>? = null
    private var stripTitle: MutableList<String>? = null
    private var pageAdapter: ViewPageAdapter? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null
    private var title: TextView? = null
    private var mViewPager: ViewPager? = null
    private var demandLin: RelativeLayout? = null
    private var askBuyLin: RelativeLayout? = null
    private var imgView: ImageView? = null
    private var text1: TextView? = null
    private var text2: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.text = "设计"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.GONE
        operationBtn!!.text = ""
        operationBtn!!.setBackgroundResource(R.drawable.icon_add)
        // The button sits in a RelativeLayout, so its params are cast to that type and resized to
        // a square of PublicTools.dip2px(25) pixels.
        val lParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams
        mViewPager = findViewById(R.id.viewpage) as ViewPager
        demandLin = findViewById(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById(R.id.askBuyLin) as RelativeLayout
        // 头部
        imgView = findViewById(R.id.imgView) as ImageView
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        // This listener is built before InitImageView sets offset, so its one and two are computed
        // from offset 0; initMonitor later registers a new listener that replaces it.
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
    }

    private fun initData() {
        val linearParams = imgView!!.layoutParams as LinearLayout.LayoutParams
        // The indicator is one tab wide: the x value from PublicTools.getDisplayMetrics() divided
        // by pagerCount, e.g. 1080 / 2 = 540 pixels.
        linearParams.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView!!.layoutParams = linearParams
        // Must run before initMonitor, because MyOnPageChangeListener reads offset when it is
        // constructed.
        InitImageView()
        updateView()
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        mViewPager!!.setOnPageChangeListener(MyOnPageChangeListener())
        demandLin!!.setOnClickListener(MyOnClickListener(0))
        askBuyLin!!.setOnClickListener(MyOnClickListener(1))
    }

    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            // Every button except back needs a logged-in user; a user id of 0 opens LoginActivity
            // instead of the button's action.
            if (v.id != R.id.backBtn && SharedPreFerencesTools.getUserId() == 0) {
                val intent = Intent().setClass(this@DesignActivity,
                        LoginActivity::class.java)
                startActivity(intent)
            } else {
                when (v.id) {
                    R.id.backBtn -> finish()
                    R.id.operationBtn ->
                        if (SharedPreFerencesTools.getUserName() == "") {
                            showTipDialog()
                        } else {
                            val intent = Intent().setClass(this@DesignActivity,
                                    ReleaseDemandActivity::class.java)

                        startActivityForResult(intent, 1008)
                    }
                    else -> {
                    }
                }
            }
        }

    }

    private fun showTipDialog() {
        val dialog = ReviewDialog.getGoDialog(this,
                resources.getString(R.string.dialog_my_user_info_tip))
        val okBtn = dialog.findViewById(R.id.ok) as Button
        // The OK button opens UserBasicInfoAddActivity and then dismisses the dialog.
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent().setClass(this@DesignActivity,
                        UserBasicInfoAddActivity::class.java)
                startActivity(intent)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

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

    var updateView: Runnable? = null
    fun updateView() {
        // Each call builds new lists and a new adapter and returns to page 0; stripTitle is passed
        // to ViewPageAdapter empty.
        fragmentList = ArrayList()
        stripTitle = ArrayList()
        fragmentList!!.add(DesignerFragment())
        fragmentList!!.add(DesignerNeedFragment())
        pageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, stripTitle)
        mViewPager!!.pageMargin = 2
        // With two pages, a limit of 1 keeps the hidden page alive alongside the current one.
        mViewPager!!.offscreenPageLimit = 1
        mViewPager!!.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager!!.adapter = pageAdapter
        mViewPager!!.currentItem = 0
        // The first title gets the selected color directly, the same value onPageSelected uses for
        // position 0.
        text1!!.setTextColor(0xffcf8b38.toInt())
    }

    private inner class MyOnClickListener(private var index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Changing currentItem triggers onPageSelected, so a tab tap animates the indicator
            // the same way a swipe does.
            mViewPager!!.currentItem = index
        }
    }

    private fun InitImageView() {
        val matrix = Matrix()
        val dm = DisplayMetrics()
        this@DesignActivity.windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        // With a width of 1080 and pagerCount 2, offset = 1080 / 2 / 2 = 270, and the indicator
        // image is shifted 270 pixels inside its view.
        offset = screenW / pagerCount / pagerCount
        matrix.postTranslate(offset.toFloat(), 0f)
        imgView!!.imageMatrix = matrix// 设置动画初始位置
    }

    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Captured once when the listener is built; with offset 270, one = 540, the distance from
         * one tab to the next.
         */
        internal var one = offset * pagerCount// 页卡1 -> 页卡2 偏移量
        internal var two = one * pagerCount// 页卡1 -> 页卡3 偏移量

        override fun onPageScrollStateChanged(arg0: Int) {
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
        }

        override fun onPageSelected(position: Int) {
            // The start point uses the old currIndex, so it must be read before the assignment
            // below; going from page 0 to 1 with one = 540 slides from 0 to 540.
            val animation = TranslateAnimation((one * currIndex).toFloat(), (one * position).toFloat(), 0f, 0f)

            currIndex = position
            // fillAfter keeps the indicator at its end position, since a TranslateAnimation does
            // not move the view's layout.
            animation.fillAfter = true
            animation.duration = 300
            imgView!!.startAnimation(animation)
            when (position) {
                0 -> {
                    operationBtn!!.visibility = View.GONE
                    text1!!.setTextColor(0xffcf8b38.toInt())
                    text2!!.setTextColor(0xff3c3c3c.toInt())
                }

                // Only the second page shows the add button, so releasing a demand is reachable
                // from that tab alone.
                1 -> {
                    operationBtn!!.visibility = View.VISIBLE
                    text1!!.setTextColor(0xff3c3c3c.toInt())
                    text2!!.setTextColor(0xffcf8b38.toInt())
                }
            }
        }
    }

    private var mExitTime: Long = 0
    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference on destroy so the companion does not keep a finished
        // activity.
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Set only when empty, so if another instance already holds INSTANCE, resuming this one
        // leaves it unchanged.
        if (INSTANCE == null) {
            INSTANCE = this
        }
    }

    companion object {
        var INSTANCE: DesignActivity? = null
    }
}
