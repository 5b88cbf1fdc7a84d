/*
 * Shows a demand-detail layout with only a titled header and a visible back button. onCreate binds
 * the views first, then runs an empty initData, then attaches listeners, so that the listener goes
 * onto an already bound button. Every click first passes the view to PublicTools.closeBoard before
 * the back button finishes the screen.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.tools.PublicTools

class OrderSubmmitActivity : BaseActivity() {
    private lateinit var title: TextView
    private lateinit var backBtn: Button


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demand_detail)
        initView()
        initData()
        initMonitor()
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@OrderSubmmitActivity, v)
            when(v.id) {
                R.id.backBtn -> finish()
            }
        }
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView //标题
        title.text = "供求详情"

        backBtn = findViewById<View>(R.id.backBtn) as Button //返回
        backBtn.visibility = View.VISIBLE
    }

    private fun initData() {
    }
}
