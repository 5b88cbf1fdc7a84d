/*
 * Hosts the three main tabs, each backed by its own activity, and starts a periodic update check
 * when the screen is built. Back presses use mExitTime so that leaving needs a second press within
 * 2000 ms. The companion INSTANCE points to this activity from its first resume until destroy,
 * giving other code a way to reach it, for example to call finishHomeActivity.
 */
package com.vallerix.proj.activity

import android.app.TabActivity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TabHost
import android.widget.TabWidget
import com.sv.autoupdate.VersionCheck
import com.vallerix.proj.R
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

class HomeActivity : TabActivity() {
    private var tabHost1: TabHost? = null
    /**
     * Time in ms of the last back press that showed the exit hint; 0 means none yet, so the first
     * press always shows the hint.
     */
    private var mExitTime: Long = 0
    var tabget: TabWidget? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initView()
        initData()
        initMonitor()
    }


    private fun initView() {
    }


    private fun initData() {
        tabHost1 = tabHost
        //第1个标签
        var intent = Intent().setClass(this, HomePageActivity::class.java)
        var tSpec3 = LayoutInflater.from(this).inflate(R.layout.tab_home_page, null)
        // Tabs are tagged "1" to "3" and use inflated custom layouts as indicators.
        var rb = tabHost1!!.newTabSpec("1").setIndicator(tSpec3).setContent(intent)
        tabHost1!!.addTab(rb)

        //第二个标签
        tSpec3 = LayoutInflater.from(this).inflate(R.layout.tab_project_page, null)
        intent = Intent().setClass(this, SupplyDemandActivity::class.java)
        rb = tabHost1!!.newTabSpec("2").setIndicator(tSpec3).setContent(intent)
        tabHost1!!.addTab(rb)

        //第三个标签
        tSpec3 = LayoutInflater.from(this).inflate(R.layout.tab_userinfo_page, null)
        intent = Intent().setClass(this, UserInfoActivity::class.java)
        rb = tabHost1!!.newTabSpec("3").setIndicator(tSpec3).setContent(intent)
        tabHost1!!.addTab(rb)
        // Index 0 selects the HomePageActivity tab at start.
        tabHost1!!.currentTab = 0

        // The last argument is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        var vr = VersionCheck(this, "com.vallerix.proj", "TuChuiNet.apk", PublicTools.URL_CHECKVER, 24 * 60 * 60 * 1000L)
        vr.start()
    }

    private fun initMonitor() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Example: a press at t shows the hint and stores t; a press at t+1500 finishes, while
            // one at t+2500 shows the hint again and stores the new time.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastView.ToastShow(this, "再按一次退出程序", 0)
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            // Returning true consumes the back press, so the default back handling never runs for
            // it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun finishHomeActivity() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared on destroy so the static field does not keep a finished activity reachable.
        if (HomeActivity.INSTANCE != null) HomeActivity.INSTANCE = null
    }

    override fun onResume() {
        super.onResume()
        // Set only when empty, so a reference that is still registered is not replaced on later
        // resumes.
        if (HomeActivity.INSTANCE == null) HomeActivity.INSTANCE = this
    }

    companion object {
        var INSTANCE: HomeActivity? = null
    }
}
