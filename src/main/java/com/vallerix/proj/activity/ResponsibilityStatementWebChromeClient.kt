/*
 * Mirrors WebView load progress onto the activity's progressBar and hides the bar once progress
 * reaches 100.
 */
package com.vallerix.proj.activity

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.vallerix.proj.tools.Logger

// 网页加载进度监听，控制进度条显示
internal class ResponsibilityStatementWebChromeClient(private val activity: ResponsibilityStatementActivity) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        Logger.i("Litest", "webview进度条    " + newProgress)
        if (newProgress == 100) {
            activity.progressBar!!.progress = newProgress
            activity.progressBar!!.visibility = View.GONE
        } else {
            // A GONE bar is shown again, so a new page load after 100 brings it back; for example,
            // 100 then 10 shows the bar at 10.
            if (View.GONE == activity.progressBar!!.visibility) {
                activity.progressBar!!.visibility = View.VISIBLE
            }
            activity.progressBar!!.progress = newProgress
        }
        super.onProgressChanged(view, newProgress)
    }

}
