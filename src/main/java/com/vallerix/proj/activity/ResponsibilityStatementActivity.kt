/*
 * Shows the registration agreement page in a WebView with a title bar, back button and progress
 * bar. onCreate sets the layout, then binds views, loads the page and attaches listeners in that
 * order, since the later steps use the views found first. ResponsibilityStatementWebChromeClient
 * reads progressBar, which is why that field is internal. MyWebViewClient keeps links inside the
 * WebView, and the back key walks WebView history before closing.
 */
package com.vallerix.proj.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R

// 职责声明界面
class ResponsibilityStatementActivity : BaseActivity() {
    private var webview: WebView? = null
    private var backBtn: Button? = null
    private var title: TextView? = null
    internal var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_webview)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        webview = findViewById(R.id.webview) as WebView
        progressBar = findViewById(R.id.progressBar) as ProgressBar
    }

    private fun initData() {
        title!!.text = "注册协议"
        webview!!.getSettings().setJavaScriptEnabled(true)
        webview!!.setWebChromeClient(ResponsibilityStatementWebChromeClient(this))
        webview!!.loadUrl(NetConfig.RES_ROOT + "/mobile.php?c=index&a=xieyi")
        webview!!.setWebViewClient(MyWebViewClient())
        webview!!.setHorizontalScrollBarEnabled(false) // 水平不显示小方块
        webview!!.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
        /* WebView滚动条显示样式 */
        webview!!.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // The second assignment wins, so the scrollbar style in effect is inside overlay.
        webview!!.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY

    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
    }

    /**
     * Only backBtn is routed here; other ids fall through with no action.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(arg0: View) {
            when (arg0.id) {
                R.id.backBtn -> finish()
                else -> {
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isneedSup = false
        // With no history left, back closes the activity; either way true marks the key as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (webview!!.canGoBack()) {
                webview!!.goBack()
                isneedSup = true
            } else {
                finish()
                isneedSup = true
            }
        } else {
            isneedSup = super.onKeyDown(keyCode, event)
        }
        return isneedSup
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String,
                                   favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Enables the WebView once each page has finished loading.
            webview!!.isEnabled = true
        }

        /**
         * Loading every link in this same WebView and returning true keeps navigation out of an
         * external browser. It also builds the history that onKeyDown walks back through.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }


}
