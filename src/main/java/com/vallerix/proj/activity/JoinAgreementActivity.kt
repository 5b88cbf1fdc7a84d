/*
 * Shows the join agreement page in a WebView with a progress bar and lets the user move on to the
 * join application input screen. onCreate binds the views, then configures and loads the page,
 * then attaches the click listeners, and initData relies on the views that initView has looked up.
 * The back key steps back through the WebView's history before it closes the screen, and links
 * open inside the same WebView.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools

class JoinAgreementActivity : BaseActivity() {

    /**
     * These views are lateinit and assigned in initView, so reading them before onCreate has run
     * throws.
     */
    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var operationBtn: Button
    private lateinit var webview: WebView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = this.findViewById(R.id.title)
        title.text = "申请加盟"
        backBtn = this.findViewById(R.id.backBtn)
        backBtn.visibility = View.VISIBLE
        operationBtn = this.findViewById(R.id.operationBtn)
        operationBtn.visibility = View.VISIBLE
        operationBtn.text = "下一步"
        webview = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progressBar)
    }

    private fun initData() {
        // JavaScript is enabled for the loaded page, and the chrome client below moves the
        // progress bar as the page loads.
        webview.settings.javaScriptEnabled = true
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                Logger.i("Litest", "webview进度条    $newProgress")
                // At 100 the bar is filled and hidden. Below 100, the bar is shown if hidden and
                // every value is applied.
                if (newProgress == 100) {
                    progressBar.progress = newProgress
                    progressBar.visibility = View.GONE
                } else {
                    if (View.GONE == progressBar.visibility) {
                        progressBar.visibility = View.VISIBLE
                    }
                    progressBar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

        }
        // The page path is appended to NetConfig.RES_ROOT.
        webview.loadUrl(NetConfig.RES_ROOT + "/mobile.php?c=index&a=entry")
        webview.webViewClient = MyWebViewClient()
        webview.isHorizontalScrollBarEnabled = false// 不显示水平滚动条
        webview.isVerticalScrollBarEnabled = false
        // 设置滚动条的样式
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Of the two scroll bar style assignments, this later one is the style that stays in
        // effect.
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        operationBtn.setOnClickListener(Click())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of Back is handled, and returning true for it stops the base class
        // from also closing the screen; all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                if (webview.canGoBack()) {
                    webview.goBack()// 返回上一浏览页面
                } else {
                    finish()
                }

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The soft keyboard is closed on every click before the view id is checked.
            PublicTools.closeBoard(this@JoinAgreementActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                // Next starts JoinApplyInputActivity and then finishes this screen, so Back from
                // the input screen does not return here.
                R.id.submmitBtn, R.id.operationBtn -> with(this@JoinAgreementActivity) {
                    val intent = Intent().setClass(this@JoinAgreementActivity,
                            JoinApplyInputActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Webview加载
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Marks the WebView enabled each time a page finishes loading.
            webview.isEnabled = true
        }

        /**
         * 在当前WebView内打开链接
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning true after loading the URL in this view keeps navigation here instead of
            // handing it to another app; when view is null, nothing loads and the navigation is
            // still consumed.
            view?.loadUrl(url)
            return true
        }
    }
}
