/*
 * Builds a settings screen. onCreate inflates the layout and then calls initView, initData and
 * initMonitor in that order; initView must come first because the other two read the lateinit view
 * fields it assigns. initView binds the views and sizes the logo, initData writes the version text
 * and sizes the logo again, and initMonitor attaches the listeners. Taps on most rows go through
 * Click, which switches on the view id, while the phone row uses its own lambda.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.sv.autoupdate.VersionCheck
import com.vallerix.proj.R
import com.vallerix.proj.tools.PermissionUtils
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools

/**
 * 类描述：关于、设置
 */
class AboutActivity : BaseActivity() {

    private lateinit var loginOutBtn: Button
    private lateinit var backBtn: Button
    private lateinit var title: TextView
    private lateinit var versionNameTxt: TextView
    private lateinit var checkVersion: RelativeLayout
    private lateinit var responsibilityStatement: LinearLayout
    private lateinit var imageViewLogo: ImageView
    private lateinit var changePassRel: RelativeLayout
    private lateinit var feedBackRel: RelativeLayout
    private lateinit var checkUpdateLabelTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Any lateinit field read before it is assigned throws
        // UninitializedPropertyAccessException, so initView must run before initData and
        // initMonitor.
        initView()
        initData()
        initMonitor()
    }

    @SuppressLint("NewApi")
    private fun initView() {
        imageViewLogo = findViewById<View>(R.id.imageViewLogo) as ImageView
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn.visibility = View.VISIBLE
        title = findViewById<View>(R.id.title) as TextView
        title.text = "设置"
        versionNameTxt = findViewById<View>(R.id.versionNameTxt) as TextView
        checkVersion = findViewById<View>(R.id.checkVersion) as RelativeLayout
        responsibilityStatement = findViewById<View>(R.id.responsibilityStatement) as LinearLayout
        changePassRel = findViewById<View>(R.id.changePassRel) as RelativeLayout
        feedBackRel = findViewById<View>(R.id.feedBackRel) as RelativeLayout
        checkUpdateLabelTv = findViewById<View>(R.id.checkUpdateLabelTv) as TextView
        imageViewLogo.setImageResource(R.drawable.icon_jonin_logo)
        val lParams =
            imageViewLogo.layoutParams as LinearLayout.LayoutParams
        // The height is half the width, so a display width of 1080 gives 432 by 216. initData runs
        // straight after this and replaces both values.
        lParams.width = PublicTools.getDisplayMetrics().x * 2 / 5
        lParams.height = PublicTools.getDisplayMetrics().x * 2 / 5 / 2
        imageViewLogo.setLayoutParams(lParams)
        loginOutBtn = findViewById<View>(R.id.loginOutBtn) as Button
    }

    private fun initData() {
        versionNameTxt.text = "V" + PublicTools.getVersion()
        (findViewById<View>(R.id.versionName) as TextView).text = "V" + PublicTools.getVersion()
        val lParams =
            imageViewLogo.layoutParams as LinearLayout.LayoutParams
        // Worked example: if the display width is 1080, dip2px(80) returns 240 and dip2px(10)
        // returns 30, the width is 840 and the height is 840 / 2 - 30 = 390. These are the sizes
        // the logo ends up with.
        lParams.width = PublicTools.getDisplayMetrics().x - PublicTools.dip2px(80)
        lParams.height = (PublicTools.getDisplayMetrics().x - PublicTools.dip2px(80)) / 2 - PublicTools.dip2px(10)
        imageViewLogo.layoutParams = lParams
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        checkVersion.setOnClickListener(Click())
        responsibilityStatement.setOnClickListener(Click())
        feedBackRel.setOnClickListener(Click())
        loginOutBtn.setOnClickListener(Click())
        changePassRel.setOnClickListener(Click())

        findViewById<RelativeLayout>(R.id.serverPhoneRel).setOnClickListener {
            val uri = Uri.parse(
                "tel:" + (findViewById<View>(R.id.phoneValueTxt) as TextView).text.toString().trim()
            )
            // ACTION_CALL places the call straight away instead of opening the dialer, so it needs
            // the CALL_PHONE permission; without it the permission is asked for and the call waits
            // for the next tap. The number is whatever phoneValueTxt shows, trimmed.
            val phoneIntent = Intent("android.intent.action.CALL", uri)
            // startActivity runs only inside the lambda, so no call intent is sent unless
            // checkAndRequestMorePermissions invokes it.
            PermissionUtils.checkAndRequestMorePermissions(this, PERMISSION_CALL, REQUEST_CALL) { startActivity(phoneIntent) }
        }
    }

    /**
     * Each listener gets its own instance, but the class keeps no state. The branch is picked by
     * view.id, and any id not listed falls into the empty else.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.checkVersion -> {
                    // The checker gets the package name, the apk file name, the version-check URL
                    // from PublicTools and 0L. Nothing is checked until start() is called on the
                    // next line.
                    val update = VersionCheck(
                        this@AboutActivity,
                        "com.vallerix.proj",
                        "TuChuiNet.apk",
                        PublicTools.URL_CHECKVER,
                        0L
                    )
                    update.start()
                }
                R.id.changePassRel -> {
                    val intent = Intent().setClass(
                        this@AboutActivity,
                        ChangePassActivity::class.java
                    )
                    startActivity(intent)
                }
                R.id.feedBackRel -> {
                    val intent = Intent().setClass(
                        this@AboutActivity,
                        FeedBackActivity::class.java
                    )
                    startActivity(intent)
                }
                R.id.responsibilityStatement -> {
                    startActivity(Intent().setClass(this@AboutActivity, ResponsibilityStatementActivity::class.java))
                }
                R.id.loginOutBtn -> {
                    //登出
                    PublicTools.clearAllData()
                    SharedPreFerencesTools.setUserId(0);
                    SharedPreFerencesTools.setPhoneNo("");
                    SharedPreFerencesTools.setUserPhotoPath("");
                    SharedPreFerencesTools.setUserName("");
                    SharedPreFerencesTools.setMemberType(0);

                    SharedPreFerencesTools.setIsFirstInter(true);

                    finish();
                }
                // Back closes only this screen and leaves stored data unchanged.
                R.id.backBtn -> finish()
                else -> {
                }
            }
        }
    }


}
