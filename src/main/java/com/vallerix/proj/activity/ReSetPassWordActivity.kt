/*
 * Runs a two-step password reset screen: the user requests an SMS code for an 11-digit phone
 * number, then submits the number, the code and a password typed twice. Button taps go to one
 * Click listener, which checks the input and fills a request map. It then calls
 * ZLApplication.doCommand with a key that initData registered. Each registered command wraps an
 * inner core object: getMap returns the map just built, and onFinish or onError updates the views.
 * After a code is sent, a background thread counts down and keeps the phone field and send button
 * locked until it reaches zero.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bll.command.detail.PhoneCodeCommand
import com.vallerix.proj.bll.command.detail.ReSetPassWordCommand
import com.vallerix.proj.bll.core.PhoneCodeCore
import com.vallerix.proj.bll.core.ReSetPassWordCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

class ReSetPassWordActivity : Activity() {
    internal var phone_edit: EditText? = null
    private var backBtn: Button? = null
    private var title: TextView? = null
    private var input_passWord_edit: EditText? = null
    private var input_passWord_again_edit: EditText? = null
    private var phone_code_edit: EditText? = null
    private var resetPassBtn: Button? = null

    /**
     * Request parameters for the code request, rebuilt on every valid tap of the send button.
     * PhoneCode.getMap returns this field, so it stays null until the first valid tap.
     */
    private var phoneCodeMap: MutableMap<String, Any>? = null
    /**
     * Request parameters for the reset, rebuilt on every valid submit and returned by
     * ReSetPassWord.getMap.
     */
    private var resetPassMap: MutableMap<String, Any>? = null

    private val jessonId = ""

    /**
     * 获取验证码时用
     */
    internal var sendPhoneCodeBtn: Button? = null
    private val count = 120 // 倒计时数
    /**
     * Seconds left in the current countdown. The countdown thread decrements it off the UI thread,
     * and the posted UI blocks read it.
     */
    internal var smsCodeTime = count
    private var phoneCodeValidationMap: MutableMap<String, Any>? = null

    /**
     * initView must run first because initMonitor and every other method dereference the view
     * fields with !!. initData registers the commands before any click can call doCommand.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resetpassword)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.text = "重置密码"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        phone_edit = findViewById(R.id.phone_edit) as EditText
        phone_code_edit = findViewById(R.id.phone_code_edit) as EditText
        sendPhoneCodeBtn = findViewById(R.id.sendPhoneCodeBtn) as Button
        input_passWord_edit = findViewById(R.id.input_passWord_edit) as EditText
        input_passWord_again_edit = findViewById(R.id.input_passWord_again_edit) as EditText
        resetPassBtn = findViewById(R.id.resetPassBtn) as Button
    }

    /**
     * These keys must match the strings passed to doCommand in Click. The cores are inner classes,
     * so their callbacks can read the request maps and views of this activity.
     */
    private fun initData() {
        ZLApplication.getInstance().addCommand("phone_code", PhoneCodeCommand(PhoneCode()))
        ZLApplication.getInstance().addCommand("re_set_pass_word", ReSetPassWordCommand(ReSetPassWord()))
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        sendPhoneCodeBtn!!.setOnClickListener(Click())
        resetPassBtn!!.setOnClickListener(Click())
    }

    /**
     * Resets the counter to count and ticks once per second on a new thread. After the first tick
     * the button reads 119 seconds. When the counter reaches 0, the phone field and button are
     * enabled and clickable again.
     */
    private fun StartSmsCodeThread() {
        smsCodeTime = count

        Thread(Runnable {
            while (smsCodeTime > 0) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                // The decrement also runs when sleep is interrupted, so the loop always ends after
                // at most count passes.
                smsCodeTime--
                runOnUiThread {
                    // The UI block reads smsCodeTime when it runs on the main thread, not when it
                    // was posted.
                    if (smsCodeTime > 0) {
                        phone_edit!!.isEnabled = false
                        sendPhoneCodeBtn!!.isEnabled = false
                        sendPhoneCodeBtn!!.text = "剩余" + smsCodeTime + "秒"
                    } else {
                        phone_edit!!.isEnabled = true
                        sendPhoneCodeBtn!!.isEnabled = true
                        sendPhoneCodeBtn!!.isClickable = true
                        sendPhoneCodeBtn!!.text = "重新获取验证码"
                    }
                }
            }
        }).start()
    }

    /**
     * 销毁方法
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Every button first closes the soft keyboard, then dispatches on the view id.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@ReSetPassWordActivity, v)
            when (v.id) {
                R.id.backBtn -> this@ReSetPassWordActivity.finish()
                R.id.sendPhoneCodeBtn -> {
                    // The trim predicate drops characters up to and including the space at both
                    // ends only. Inner spaces stay, so "138 0000 0000" has length 13 and fails the
                    // 11-character check.
                    val telNo = phone_edit!!.text.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(telNo)) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "手机号码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (telNo.length != 11) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "手机号码不合法", Toast.LENGTH_SHORT)
                        return
                    }
                    // The phone field and send button are locked while the request is pending.
                    // PhoneCode.onFinish restores them on a failure code and onError on an
                    // exception. On success the countdown keeps them locked.
                    phone_edit!!.isEnabled = false
                    sendPhoneCodeBtn!!.isEnabled = true
                    sendPhoneCodeBtn!!.isClickable = false
                    phoneCodeMap = HashMap()
                    phoneCodeMap!!.put("mobile", telNo)
                    phoneCodeMap!!.put("type", 2)
                    ZLApplication.getInstance().doCommand("phone_code")
                }
                // The checks run in this order: phone empty, password empty, code empty,
                // confirmation empty, phone length, password match, network. The first failure
                // shakes its field, shows a toast and returns without sending.
                R.id.resetPassBtn -> {
                    val phoneNo = phone_edit!!.text.toString().trim { it <= ' ' }
                    val pass = input_passWord_edit!!.text.toString().trim { it <= ' ' }
                    val passAgain = input_passWord_again_edit!!.text.toString().trim { it <= ' ' }
                    val phoneCode = phone_code_edit!!.text.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(phoneNo)) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "手机号码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (TextUtils.isEmpty(pass)) {
                        PublicTools.Animshake(input_passWord_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "注册密码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (TextUtils.isEmpty(phoneCode)) {
                        PublicTools.Animshake(phone_code_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "验证码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (TextUtils.isEmpty(passAgain)) {
                        PublicTools.Animshake(input_passWord_again_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "确认密码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (phoneNo.length != 11) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "手机号码不合法", Toast.LENGTH_SHORT)
                        return
                    }
                    // Both values are compared after trimming, so "abc " and "abc" count as equal.
                    if (pass != passAgain) {
                        PublicTools.Animshake(input_passWord_edit)
                        PublicTools.Animshake(input_passWord_again_edit)
                        ToastView.ToastShow(this@ReSetPassWordActivity, "两次输入密码不一致", Toast.LENGTH_SHORT)
                        return
                    }
                    // Only the reset path checks connectivity; the code request is sent without
                    // this check.
                    if (!PublicTools.isConnect(this@ReSetPassWordActivity)) {
                        ToastView.ToastShow(this@ReSetPassWordActivity, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT)
                        return
                    }
                    resetPassMap = HashMap()
                    resetPassMap!!.put("mobile", phoneNo)
                    resetPassMap!!.put("password", pass)
                    resetPassMap!!.put("code", phoneCode)
                    ZLApplication.getInstance().doCommand("re_set_pass_word")
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    private inner class PhoneCode : PhoneCodeCore {

        /**
         * No action is taken when the request starts.
         */
        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): Map<String, Any>? {
            return phoneCodeMap
        }

        /**
         * Code 1 means the SMS was sent and starts the countdown. Any other code shows the
         * returned message and unlocks the controls that the click handler locked.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                ToastView.ToastShow(this@ReSetPassWordActivity, "验证码发送成功", Toast.LENGTH_SHORT)
                StartSmsCodeThread()
            } else {
                ToastView.ToastShow(this@ReSetPassWordActivity, message, Toast.LENGTH_SHORT)
                phone_edit!!.isEnabled = true
                sendPhoneCodeBtn!!.isClickable = true
                sendPhoneCodeBtn!!.isEnabled = true
            }
        }

        /**
         * Unlocks the controls without a toast, so the user can simply tap again.
         */
        override fun onError(e: Exception) {
            phone_edit!!.isEnabled = true
            sendPhoneCodeBtn!!.isClickable = true
            sendPhoneCodeBtn!!.isEnabled = true
        }

    }

    private inner class ReSetPassWord : ReSetPassWordCore {

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): Map<String, Any>? {
            return resetPassMap
        }

        /**
         * On code 1 the screen closes after the toast. Otherwise the returned message is shown and
         * the filled form stays open for another try.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                ToastView.ToastShow(this@ReSetPassWordActivity, "重置密码成功", Toast.LENGTH_SHORT)
                this@ReSetPassWordActivity.finish()
            } else {
                ToastView.ToastShow(this@ReSetPassWordActivity, message, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Logs and shows a toast. The form stays filled and the reset button stays usable.
         */
        override fun onError(e: Exception) {
            e.printStackTrace()
            Logger.i("Litest", "密码重置失败   ")
            // The duration 0 equals Toast.LENGTH_SHORT.
            ToastView.ToastShow(this@ReSetPassWordActivity, "提交失败，请稍后重试", 0)
        }

    }

    /**
     * Runs the same per-second countdown as StartSmsCodeThread, but relies on the caller to reset
     * smsCodeTime first. At zero it sets only isEnabled and the text, not isClickable.
     */
    private inner class SmsCodeCountdown : Runnable {
        override fun run() {
            while (smsCodeTime > 0) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                smsCodeTime--
                runOnUiThread {
                    if (smsCodeTime > 0) {
                        phone_edit!!.isEnabled = false
                        sendPhoneCodeBtn!!.isEnabled = false
                        sendPhoneCodeBtn!!.text = "剩余" + smsCodeTime + "秒"
                    } else {
                        phone_edit!!.isEnabled = true
                        sendPhoneCodeBtn!!.isEnabled = true
                        sendPhoneCodeBtn!!.text = "重新获取验证码"
                    }
                }
            }
        }
    }
}
