/*
 * Hosts a two-page pager (a DemandFragment page, then an AskBuyFragment page) with tappable tab
 * labels and an indicator image that slides under the selected label. It also reuses the header
 * buttons as a publish button and a search button. onCreate must run initView, initData and
 * initMonitor in that order: views are looked up first, then sized and filled, then given
 * listeners whose page offset depends on values computed in initData. A static INSTANCE points at
 * the resumed activity, and two back presses within 2000 ms close it.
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
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.adapter.ViewPageAdapter
import com.vallerix.proj.fragment.AskBuyFragment
import com.vallerix.proj.fragment.BaseFragment
import com.vallerix.proj.fragment.DemandFragment
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

class SupplyDemandActivity : FragmentActivity() {

    companion object {
        /**
         * Set in onResume only while empty and cleared in onDestroy only by the instance it holds,
         * so a second live instance never overwrites or clears it.
         */
        var INSTANCE: SupplyDemandActivity? = null
    }

    private lateinit var backBtn: Button

    private lateinit var operationBtn: Button

    private lateinit var title: TextView
    var updateView: Runnable? = null

    /** 页卡总数 */
    private val pagerCount = 2
    /** 中间页卡View */
    private lateinit var mViewPager: ViewPager
    /** 需求的RelativeLayout */
    private lateinit var demandLin: RelativeLayout
    /** 求购的RelativeLayout */
    private lateinit var askBuyLin: RelativeLayout
    /** 动画图片 */
    private lateinit var imgView: ImageView
    /** 页卡标题 */
    private lateinit var stripTitle: MutableList<String>
    /** 供应的textView */
    private lateinit var text1: TextView
    /** 求购的textView */
    private lateinit var text2: TextView

    /** 页卡切换 */
    private lateinit var pageAdapter: ViewPageAdapter
    /** TAB页面列表 */
    private lateinit var fragmentList: MutableList<BaseFragment>
    private var offset: Int = 0// 动画图片偏移量
    private var currIndex = 0// 当前页卡编号
    private var bmpW: Int = 0// 动画图片宽度

    /**
     * The order matters: initData reads views found in initView, and the pager listener built in
     * initMonitor captures the offset that initData sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supply_demand)
        initView()
        initData()
        initMonitor()
    }


    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title.text = "供求"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn.visibility = View.VISIBLE

        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn.visibility = View.VISIBLE


       // back
        backBtn.setBackgroundResource(R.drawable.icon_add)
        // Clearing the drawables, text and padding leaves only the icon background, so the header
        // back button shows as an add icon.
        backBtn.setCompoundDrawables(null, null, null, null)
        backBtn.text = ""
        backBtn.setPadding(0, 0, 0, 0)

        operationBtn.setBackgroundResource(R.drawable.icon_search)

        // The cast assumes both header buttons sit in a RelativeLayout; the same 25 dp width is
        // applied as width and height to make both icons square.
        var lParams = operationBtn.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn.layoutParams = lParams

        lParams = backBtn.layoutParams as RelativeLayout.LayoutParams
        lParams.width = width
        lParams.height = width
        lParams.setMargins(PublicTools.dip2px(6), 0, 0, 0)
        backBtn.layoutParams = lParams

        mViewPager = findViewById(R.id.viewpage) as ViewPager
        demandLin = findViewById(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById(R.id.askBuyLin) as RelativeLayout
        imgView = findViewById(R.id.imgView) as ImageView
        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        //设置监听
        mViewPager.setOnPageChangeListener(MyOnPageChangeListener())
        text1.text = "供应"
    }


    private fun initData() {
        val linearParams = imgView.layoutParams as LinearLayout.LayoutParams
        // The indicator takes one pagerCount-th of the x value, e.g. x = 1080 gives a 540 px wide
        // indicator.
        linearParams.width = PublicTools.getDisplayMetrics().x / pagerCount
        imgView.layoutParams = linearParams
        InitImageView()

        // Builds the fragments and adapter only after the indicator is sized, and highlights the
        // first label to match page 0.
        updateView()
    }


    /** 事件监听 */
    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        operationBtn.setOnClickListener(Click())
        mViewPager.setOnPageChangeListener(MyOnPageChangeListener())
        demandLin.setOnClickListener(MyOnClickListener(0))
        askBuyLin.setOnClickListener(MyOnClickListener(1))
    }

    /** 按钮点击事件 */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Every click except search sends a user with id 0 to LoginActivity, so only the
            // publish branch is gated by login.
            if (v.id != R.id.operationBtn && SharedPreFerencesTools.getUserId() == 0) {
                val intent = Intent().setClass(this@SupplyDemandActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                when (v.id) {
                    R.id.backBtn -> {
                        //进入发布供需
                        if (SharedPreFerencesTools.getUserName() == "") {
                            // 需要完善用户资料
                            showTipDialog()
                        } else {
                            val intent = Intent().setClass(this@SupplyDemandActivity, ReleaseDemandActivity::class.java)
                            startActivity(intent)
                        }

                    }
                    R.id.operationBtn -> {
                        val intent = Intent().setClass(this@SupplyDemandActivity, DemandSearchActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun updateView() {
        // Fresh lists are created on each call, so calling it again replaces the adapter rather
        // than adding pages to it.
        fragmentList = ArrayList<BaseFragment>()
        stripTitle = ArrayList<String>()

        fragmentList.add(DemandFragment())
        fragmentList.add(AskBuyFragment())

        // stripTitle is passed in empty; nothing in this activity adds titles to it.
        pageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, stripTitle)
        mViewPager.pageMargin = 2
        // With two pages, a limit of 1 keeps both fragments alive while either one is shown.
        mViewPager.offscreenPageLimit = 1
        mViewPager.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright)
        mViewPager.adapter = pageAdapter
        mViewPager.currentItem = 0
        // The Kotlin literal 0xFFCF8B38 is a Long because it exceeds Int range; toInt() gives the
        // ARGB int that setTextColor needs, the highlight colour for the selected label.
        text1.setTextColor( 0xFFCF8B38.toInt())
    }

    /** 页卡切换监听 */
    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Computed once when the listener is constructed, so it uses the offset value at that
         * moment: with offset 270, one = 540, the distance moved per page.
         */
        internal var one = offset * pagerCount
        internal var two = one * pagerCount

        override fun onPageScrollStateChanged(arg0: Int) {}

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}

        override fun onPageSelected(arg0: Int) {
            // The start uses the old currIndex before it is overwritten. Moving from page 0 to 1
            // with one = 540 animates from x = 0 to x = 540.
            val animation = TranslateAnimation((one * currIndex).toFloat(), (one * arg0).toFloat(), 0f, 0f)
            currIndex = arg0
            // fillAfter keeps the indicator at the end position; without it the image would snap
            // back after the 300 ms animation.
            animation.fillAfter = true
            animation.duration = 300
            imgView.startAnimation(animation)
            when (arg0) {
                0 ->{
                    text1.setTextColor( 0xFFCF8B38.toInt())
                    text2.setTextColor( 0xFF3C3C3C.toInt())
                }
                1 ->{
                    text1.setTextColor( 0xFF3C3C3C.toInt())
                    text2.setTextColor( 0xFFCF8B38.toInt())
                }

            }
        }

    }

    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override
        /**
         * This method does no background work itself. It posts updateView to the UI thread and
         * returns true without waiting for the post to run.
         */
        fun doInBackground(vararg arg0: String): Boolean? {
            // 在UI线程中刷新页面
            runOnUiThread(object : Runnable {
                override fun run() {
                    updateView()
                }
            })

            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
        }

        override
        fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
        }

        override fun onCancelled() {
            super.onCancelled()
        }
    }

    /** 页卡点击事件 */
    private inner class MyOnClickListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Setting currentItem fires onPageSelected, so a tap on a label moves the indicator
            // and recolours the labels the same way as a swipe does.
            mViewPager.currentItem = index
        }
    }

    /** 初始化动画 */
    private fun InitImageView() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        // The offset is a quarter of the width for two pages. A 1080 px wide display gives 1080 /
        // 2 / 2 = 270.
        offset = screenW / pagerCount / pagerCount
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        // This shifts the image content inside the ImageView by the offset; the page animations
        // then move the whole view.
        imgView.imageMatrix = matrix// 设置动画初始位置
    }

    //弹出提示窗口
    private fun showTipDialog(){
        // Shown when the stored user name equals the empty string, before the user may publish.
        val dialog =  ReviewDialog.getGoDialog(this,
                resources.getString(R.string.dialog_my_user_info_tip))
        // Only the OK button is wired here. It opens the profile editor with the member type as
        // "jobType" and then dismisses the dialog.
        dialog.findViewById<Button>(R.id.ok).setOnClickListener {
            //进入用户基本资料编辑
            val intent = Intent().setClass(this,UserBasicInfoAddActivity::class.java)
            intent.putExtra("jobType",SharedPreFerencesTools.getMemberType())
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()
    }

    private var mExitTime: Long = 0
    /**
     * 实现按两次返回键退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // mExitTime starts at 0, so the first press always shows the toast and records the
            // time. A second press within 2000 ms finishes the activity.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastView.ToastShow(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            // Both presses are consumed, so the default back handling never runs for a key-down of
            // the back key.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared on destroy only when it holds this instance.
        if (INSTANCE === this){
            INSTANCE = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Claims the static slot only if it is free, so an instance that is already registered
        // keeps it until its own onDestroy.
        if (INSTANCE == null){
            INSTANCE = this
        }
    }
}
