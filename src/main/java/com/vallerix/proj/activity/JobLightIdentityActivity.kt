/*
 * Lets the user choose one of four role panels, or skip, and forwards to JobResumePerfectActivity
 * with an integer "jobType" extra, then closes itself. onCreate binds the views, then checks the
 * stored member type. If that type is non-zero, it forwards at once with the stored value, so the
 * chooser is bypassed. Otherwise each panel and button gets a Click listener that maps the tapped
 * view id to a fixed jobType and forwards the same way.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools

/**
 * 职位身份选择界面
 *
 */
class JobLightIdentityActivity : BaseActivity() {
    private lateinit var title: TextView
    private lateinit var backBtn: Button
    /**
     * 机械师
     */
    private lateinit var mechanicLin: LinearLayout

    /**
     * 机械设计
     */
    private lateinit var designerLin: LinearLayout

    /**
     * 小组长
     */
    private lateinit var groupLeaderLin: LinearLayout

    /**
     * 管理员
     */
    private lateinit var adminLin: LinearLayout

    /**
     * 跳过
     */
    private lateinit var submmitBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_light_identity)
        initView()
        initData()
        // initMonitor must come after initView, because touching an unassigned lateinit view
        // throws. It still runs when initData has already called finish(), since finish() does not
        // stop onCreate.
        initMonitor()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title.text = "点亮我的身份"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn.visibility = View.VISIBLE
        mechanicLin = findViewById<View>(R.id.mechanicLin) as LinearLayout
        designerLin = findViewById<View>(R.id.designerLin) as LinearLayout
        groupLeaderLin = findViewById<View>(R.id.groupLeaderLin) as LinearLayout
        adminLin = findViewById<View>(R.id.adminLin) as LinearLayout
        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button
    }

    private fun initData() {
        // A stored member type of 0 means no role is saved, so the chooser is shown. A stored
        // value of 3, for example, is sent on as jobType=3 without any user input.
        if (SharedPreFerencesTools.getMemberType() != 0) {
            val intent = Intent()
                .setClass(
                    this@JobLightIdentityActivity,
                    JobResumePerfectActivity::class.java
                )
            intent.putExtra("jobType", SharedPreFerencesTools.getMemberType())
            startActivity(intent)
            // Finishing removes this screen from the back stack, so pressing back on the resume
            // screen does not return here.
            finish()
        }
    }

    private fun initMonitor() {
        // Each view gets its own Click instance. Click holds no state, so these instances behave
        // the same as one shared listener.
        backBtn.setOnClickListener(Click())
        mechanicLin.setOnClickListener(Click())
        designerLin.setOnClickListener(Click())
        groupLeaderLin.setOnClickListener(Click())
        adminLin.setOnClickListener(Click())
        submmitBtn.setOnClickListener(Click())
    }

    /**
     * Click is an inner class so that it can reach the enclosing activity to start the next screen
     * and finish.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {

            // closeBoard runs before the id dispatch, so it happens for every tap, including back
            // and unmatched ids.
            PublicTools.closeBoard(this@JobLightIdentityActivity, v)
            when (v.id) {
                R.id.backBtn ->
                    this@JobLightIdentityActivity.finish()
                R.id.mechanicLin -> {
                    val intent = Intent()
                        .setClass(
                            this@JobLightIdentityActivity,
                            JobResumePerfectActivity::class.java
                        )
                    // The panels map to fixed codes: mechanicLin is 1, designerLin 2,
                    // groupLeaderLin 3 and adminLin 4. These are the same integer codes that
                    // initData forwards from the stored member type.
                    intent.putExtra("jobType", 1)
                    this@JobLightIdentityActivity.startActivity(intent)
                    this@JobLightIdentityActivity.finish()
                }
                R.id.designerLin -> {
                    val intent = Intent()
                        .setClass(
                            this@JobLightIdentityActivity,
                            JobResumePerfectActivity::class.java
                        )
                    intent.putExtra("jobType", 2)
                    this@JobLightIdentityActivity.startActivity(intent)
                    this@JobLightIdentityActivity.finish()
                }
                R.id.groupLeaderLin -> {
                    val intent = Intent()
                        .setClass(
                            this@JobLightIdentityActivity,
                            JobResumePerfectActivity::class.java
                        )
                    intent.putExtra("jobType", 3)
                    this@JobLightIdentityActivity.startActivity(intent)
                    this@JobLightIdentityActivity.finish()
                }
                R.id.adminLin -> {
                    val intent = Intent()
                        .setClass(
                            this@JobLightIdentityActivity,
                            JobResumePerfectActivity::class.java
                        )
                    intent.putExtra("jobType", 4)
                    this@JobLightIdentityActivity.startActivity(intent)
                    this@JobLightIdentityActivity.finish()
                }
                R.id.submmitBtn -> {
                    val intent = Intent()
                        .setClass(
                            this@JobLightIdentityActivity,
                            JobResumePerfectActivity::class.java
                        )
                    // Skipping sends 0, the same value initData treats as having no stored role.
                    intent.putExtra("jobType", 0)
                    this@JobLightIdentityActivity.startActivity(intent)
                    this@JobLightIdentityActivity.finish()
                }
                else -> {}
            }
        }
    }
}
