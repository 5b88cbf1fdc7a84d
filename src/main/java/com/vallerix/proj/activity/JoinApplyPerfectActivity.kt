/*
 * Shows the data-completion screen of the join application. The back button closes the screen, and
 * onCreate reads an optional JoinApplyBean that the caller passes as the "joinBean" intent extra.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.JoinApplyBean
import com.vallerix.proj.tools.PublicTools

/**
 * 申请加盟资料完善
 */
class JoinApplyPerfectActivity : BaseActivity() {

    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private var joinBean: JoinApplyBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_perfect)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = this.findViewById(R.id.title)
        title.text = "申请加盟"
        backBtn = this.findViewById(R.id.backBtn)
        backBtn.visibility = View.VISIBLE
    }

    private fun initData() {
        if (intent.extras != null) {
            // When any extras exist, "joinBean" must be present and must be a JoinApplyBean,
            // because a missing key or another type makes this cast throw.
            joinBean = intent.extras!!.get("joinBean") as JoinApplyBean
        }
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The soft keyboard is hidden before the click is handled.
            PublicTools.closeBoard(this@JoinApplyPerfectActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
            }
        }
    }

}
