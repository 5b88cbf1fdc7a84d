/*
 * Collects a user's written feedback, checks it, and submits it through a command registered with
 * the application object under "feed_back". onCreate binds the views, registers the command with a
 * callback, then attaches the click handler, so the command exists before any submit can happen. A
 * valid submit refills subMap, which the callback exposes through getMap, and then runs the
 * command by name. The callback closes the screen on code 0 and otherwise only shows the returned
 * message.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bll.command.detail.FeedBackCommand
import com.vallerix.proj.bll.core.FeedBackCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView
import java.util.HashMap

class FeedBackActivity : BaseActivity() {
    private var backBtn: Button? = null
    private var title: TextView? = null
    private var submmitBtn: Button? = null
    private var feedBackEdt: EditText? = null
    /**
     * Request parameters for the latest submit; null until the first valid submit, then reused by
     * clearing.
     */
    private var subMap: MutableMap<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        // initView must run before initMonitor, which dereferences the buttons with !!.
        initView()
        initData()
        initMonitor()
    }


    private fun initView() {
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "意见反馈"
        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button
        feedBackEdt = findViewById<View>(R.id.feedBackEdt) as EditText
    }

    private fun initData() {
        // The anonymous callback captures this activity, so its toasts and finish() act on this
        // screen.
        ZLApplication.getInstance().addCommand("feed_back", FeedBackCommand(object : FeedBackCore {
            override fun onStart(reqMap: Map<String, Any>) {

            }

            // Gives the map filled by the latest valid submit, or null if none has happened yet.
            override fun getMap(): Map<String, Any>? {
                return subMap
            }

            override fun onFinish(code: Int, message: String) {
                // Code 0 counts as success: the message is shown and the screen closes; any other
                // code only shows the message and keeps the typed text.
                if (code == 0) {
                    ToastView.ToastShow(this@FeedBackActivity, message, 0)
                    finish()
                } else {
                    ToastView.ToastShow(this@FeedBackActivity, message, 0)
                }

            }

            override fun onError(e: Exception) {
                ToastView.ToastShow(this@FeedBackActivity, "提交失败,请稍后重试!", 0)
            }
        }))
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(arg0: View) {
            when (arg0.id) {
                R.id.backBtn -> finish()
                R.id.submmitBtn -> {
                    // Trims characters at or below a space from both ends, so whitespace-only
                    // input becomes empty and fails the next check.
                    val feedBackStr = feedBackEdt!!.text.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(feedBackStr)) {
                        PublicTools.Animshake(feedBackEdt)
                        ToastView.ToastShow(this@FeedBackActivity, "输入您的意见才能提交!", 0)
                        return
                    }
                    // Length is counted after trimming, so 11 characters padded with spaces is
                    // still rejected.
                    if (feedBackStr.length < 12) {
                        PublicTools.Animshake(feedBackEdt)
                        ToastView.ToastShow(this@FeedBackActivity, "至少输入12个字才能提交!", 0)
                        return
                    }
                    // Clearing rather than reallocating keeps the same map instance that getMap
                    // returns.
                    if (subMap == null) {
                        subMap = HashMap()
                    } else {
                        subMap!!.clear()
                    }
                    subMap!!.put("id", SharedPreFerencesTools.getUserId())
                    subMap!!.put("desc", feedBackStr)
                    subMap!!.put("title", "意见反馈")
                    // Runs the command registered in initData under the same key.
                    ZLApplication.getInstance().doCommand("feed_back")
                }
            }
        }
    }
}
