/*
 * Shows a qualification lookup screen with a title, a visible back button and a hidden
 * search-style operation button, and tracks the current activity in a companion field. onCreate
 * loads the layout, sets up the views, then attaches one shared click handler. onResume stores
 * this activity in INSTANCE only when the field is empty, and onDestroy clears it.
 */
package com.vallerix.proj.activity

import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.tools.PublicTools

/**
 * 资质查询
 */
class QualificationActivity : FragmentActivity() {

    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var operationBtn: Button

    /**
     * initView must run before initMonitor, because the lateinit buttons are first assigned there
     * and the listeners are attached to them afterwards.
     */
    override protected fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualification)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<TextView>(R.id.title)
        title.setText("资质查询")

        backBtn = findViewById<Button>(R.id.backBtn)
        backBtn.setVisibility(View.VISIBLE)

        operationBtn = findViewById<Button>(R.id.operationBtn)
        operationBtn!!.visibility =  View.GONE
        operationBtn!!.setBackgroundResource(R.drawable.icon_search)
        // The cast requires the button's parent to be a RelativeLayout. The button's params are
        // set to a square whose sides are PublicTools.dip2px(25).
        val lParams = operationBtn!!.getLayoutParams() as RelativeLayout.LayoutParams
        val btnSize = PublicTools.dip2px(25)
        lParams.width = btnSize
        lParams.height = btnSize
        operationBtn.setLayoutParams(lParams)
    }

    private fun initData() {
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        operationBtn.setOnClickListener(Click())
    }

    /**
     * 按钮监听
     */
    private inner class Click : View.OnClickListener {

        /**
         * Only the backBtn id closes the activity; any other id, including operationBtn, falls
         * through to the empty branch.
         */
        override fun onClick(v: View) {
            when (v.getId()) {
                R.id.backBtn ->
                    finish()
                else -> {
                }
            }
        }
    }

    /**
     * 异步任务
     *
     */
    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg arg0: String): Boolean? {
            this@QualificationActivity.runOnUiThread {
            }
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

    private var mExitTime: Long = 0

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy clears INSTANCE whichever activity it refers to. onResume only fills the field
        // while it is null, so a later instance does not replace an earlier one.
        if (INSTANCE != null) {
            INSTANCE = null
        }
    }

    override protected fun onResume() {
        super.onResume()
        if (INSTANCE == null)
            INSTANCE = this
    }

    companion object {

        var INSTANCE: QualificationActivity? = null
    }
}
