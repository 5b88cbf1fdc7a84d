/*
 * Shows a page in a WebView under a title bar with a back button, taking what to show from the
 * launching Intent. onCreate sets the layout, then initView looks up the views and configures the
 * WebView, initData reads the "title", "url" and "content" extras and loads one of them, and
 * initMonitor attaches the click handler; initData and initMonitor dereference the view fields
 * that initView sets, so this order must hold.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.tools.PublicTools

class WebViewActivity : BaseActivity() {
    private var backBtn: Button? = null
    private var title: TextView? = null
    private var webView: WebView? = null
    private var titleStr: String? = null
    private var operationBtn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        initView()
        initData()
        initMonitor()
    }

    @SuppressLint("SetJavaScriptEnabled", "NewApi")
    private fun initView() {
        title = findViewById(R.id.title) as TextView
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE

        webView = findViewById(R.id.webview) as WebView
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.blockNetworkImage = false
        if (Build.VERSION.SDK_INT >= 21) {
            webView!!.settings.mixedContentMode = 0
        }

    }

    private fun initData() {
        val intent = intent
        // titleStr stays null when the extra is absent, and the title view then shows no text.
        titleStr = intent.getStringExtra("title")
        title!!.text = titleStr
        val url = intent.getStringExtra("url")
        val content = intent.getStringExtra("content")
        // A "url" extra wins over "content"; if neither extra is present nothing is loaded and the
        // WebView stays blank.
        if (url != null) {
            webView!!.loadUrl(url)
        } else if (content != null) {
            webView!!.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        }
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())

    }

    /**
     * Returns the current time in milliseconds as text, prefixed by type when type is not null;
     * for example, type "img" at 1000 ms gives "img1000".
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            // The keyboard is closed on every click before the id is checked, so the back button
            // hides it before finish().
            PublicTools.closeBoard(this@WebViewActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                else -> {
                }
            }
        }

    }

}
