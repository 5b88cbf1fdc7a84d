/*
 * Runs a sign-up screen. It binds the form views, registers two named commands with the
 * application object, and sends every click through one listener. The send-code button checks the
 * phone number, locks the phone field and the button, stores a request in phoneCodeMap and
 * triggers "phone_code". The PhoneCode callbacks then either start a 120-second countdown thread
 * or unlock the controls. The register button checks the whole form, fills registerMap and
 * triggers "register", and the SubmmitRegister callbacks close the loading dialog and finish the
 * screen on success. The maps are kept as fields because each callback reads its map back through
 * getMap after the click handler has set it.
 */
package com.vallerix.proj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bll.command.detail.PhoneCodeCommand
import com.vallerix.proj.bll.command.detail.RegisterCommand
import com.vallerix.proj.bll.core.PhoneCodeCore
import com.vallerix.proj.bll.core.RegisterCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

class RegisterActivity : BaseActivity() {
    /**
     * Built again on each register tap that passes every check, and handed out by
     * SubmmitRegister.getMap. It stays null until the first such tap.
     */
    private var registerMap: MutableMap<String, Any>? = null
    /**
     * Built again on each send-code tap that passes the phone checks, and handed out by
     * PhoneCode.getMap.
     */
    private var phoneCodeMap: MutableMap<String, Any>? = null

    private lateinit var phone_edit: EditText
    private lateinit var input_passWord_edit: EditText
    private lateinit var input_passWord_again_edit: EditText
    private lateinit var phone_code_edit: EditText
    private lateinit var registerBtn: Button
    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var sendPhoneCodeBtn: Button
    private lateinit var agreementTv: TextView
    private lateinit var agreementCb: CheckBox
    /**
     * Seconds left before a new code can be requested. The countdown thread decrements it, the
     * runOnUiThread blocks read it, and StartSmsCodeThread resets it to count before each run.
     */
    internal var smsCodeTime: Int = 0
    private var smsThread: Thread? = null
    /**
     * Countdown length is 60 * 2 = 120 seconds, with one decrement after each one-second sleep.
     */
    private val count = 60 * 2

    init {
        smsCodeTime = count
    }

    /**
     * Views are bound before initMonitor attaches listeners, and initData registers the commands
     * before any click can trigger them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
        initData()
        initMonitor()
    }

    override fun onDestroy() {
        // Interrupting wakes the sleeping countdown thread with InterruptedException, and its
        // handler returns. The thread then stops posting updates to views of a destroyed screen.
        smsThread?.interrupt()
        super.onDestroy()
    }

    private fun initView() {
        phone_edit = findViewById(R.id.phone_edit) as EditText
        input_passWord_edit = findViewById(R.id.input_passWord_edit) as EditText
        input_passWord_again_edit = findViewById(R.id.input_passWord_again_edit) as EditText
        phone_code_edit = findViewById(R.id.phone_code_edit) as EditText
        registerBtn = findViewById(R.id.registerBtn) as Button
        title = findViewById(R.id.title) as TextView
        title.text = "注册帐号"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn.visibility = View.VISIBLE
        sendPhoneCodeBtn = findViewById(R.id.sendPhoneCodeBtn) as Button
        agreementTv = findViewById(R.id.agreementTv) as TextView
        agreementTv.text = Html.fromHtml("我已阅读并同意<font color=\"#F3B56C\">《示例平台用户协议》</font>")
        agreementCb = findViewById(R.id.agreementCb) as CheckBox
    }

    private fun initData() {
        // The handlers are registered under the same keys that the click handler later passes to
        // doCommand. Each run of onCreate registers new instances bound to this activity.
        ZLApplication.getInstance().addCommand("phone_code", PhoneCodeCommand(PhoneCode()))
        ZLApplication.getInstance().addCommand("register", RegisterCommand(SubmmitRegister()))
    }

    private fun initMonitor() {
        // Each view gets its own Click instance, and all of them dispatch through the same when on
        // the view id.
        registerBtn.setOnClickListener(Click())
        backBtn.setOnClickListener(Click())
        sendPhoneCodeBtn.setOnClickListener(Click())
        agreementTv.setOnClickListener(Click())
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@RegisterActivity, v)
            when (v.id) {
                R.id.registerBtn -> {

                    // Checks run in a fixed order and stop at the first failure: agreement box,
                    // then each empty field, then phone length, then password match, then
                    // connectivity. For example, with every field filled and a 10-character phone,
                    // the length check fails and phone_edit shakes.
                    if (!agreementCb.isChecked) {
                        ToastView.ToastShow(this@RegisterActivity, "请先选择用户协议", Toast.LENGTH_SHORT)
                        return
                    }
                    // The trim predicate it <= ' ' strips spaces and control characters from both
                    // ends, so an 11-digit number typed with a trailing space still passes the
                    // length check.
                    val phoneNo = phone_edit.text.toString().trim { it <= ' ' }
                    val pass = input_passWord_edit.text.toString().trim { it <= ' ' }
                    val passAgain = input_passWord_again_edit.text.toString().trim { it <= ' ' }
                    val phoneCode = phone_code_edit.text.toString().trim { it <= ' ' }

                    if (TextUtils.isEmpty(phoneNo)) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@RegisterActivity, "手机号码不能为空", Toast.LENGTH_SHORT)
                        return
                    } else if (TextUtils.isEmpty(pass)) {
                        PublicTools.Animshake(input_passWord_edit)
                        ToastView.ToastShow(this@RegisterActivity, "注册密码不能为空", Toast.LENGTH_SHORT)
                        return
                    }else if (TextUtils.isEmpty(passAgain)) {
                        PublicTools.Animshake(input_passWord_again_edit)
                        ToastView.ToastShow(this@RegisterActivity, "确认密码不能为空", Toast.LENGTH_SHORT)
                        return
                    }else if (TextUtils.isEmpty(phoneCode)) {
                        PublicTools.Animshake(phone_code_edit)
                        ToastView.ToastShow(this@RegisterActivity, "验证码不能为空", Toast.LENGTH_SHORT)
                        return
                    }else if (phoneNo.length != 11) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@RegisterActivity, "手机号码不合法", Toast.LENGTH_SHORT)
                        return
                    }else if (pass != passAgain) {
                        PublicTools.Animshake(input_passWord_edit)
                        PublicTools.Animshake(input_passWord_again_edit)
                        ToastView.ToastShow(this@RegisterActivity, "两次输入密码不一致", Toast.LENGTH_SHORT)
                        return
                    }else if (!PublicTools.isConnect(this@RegisterActivity)) {
                        ToastView.ToastShow(this@RegisterActivity, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT)
                        return
                    } else {
                        // The loading dialog opened here is closed by SubmmitRegister.onFinish or
                        // onError.
                        showLoadingDialog("正在注册,请稍候...")
                        registerMap = HashMap()
                        registerMap!!.put("mobile", phoneNo)
                        registerMap!!.put("password", pass)
                        registerMap!!.put("code", phoneCode)
                        registerMap!!.put("from_spreader", 0)
                        // registerMap is assigned just before this call, so SubmmitRegister.getMap
                        // returns the values from this tap.
                        ZLApplication.getInstance().doCommand("register")
                    }

                }
                R.id.backBtn -> {
                    finish()
                }
                R.id.sendPhoneCodeBtn -> {
                    // The same two phone checks as the register path run here, so a code can be
                    // requested before the rest of the form is filled.
                    val telNo = phone_edit.text.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(telNo)) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@RegisterActivity, "手机号码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (telNo.length != 11) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@RegisterActivity, "手机号码不合法", Toast.LENGTH_SHORT)
                        return
                    }
                    // The phone field is locked and the button made unclickable so the number
                    // can't change and no second request starts. PhoneCode.onFinish,
                    // PhoneCode.onError or the end of the countdown unlocks them.
                    phone_edit.isEnabled = false
                    sendPhoneCodeBtn.isEnabled = true
                    sendPhoneCodeBtn.isClickable = false
                    phoneCodeMap = HashMap()
                    phoneCodeMap!!.put("mobile", telNo)
                    phoneCodeMap!!.put("type", 1)
                    ZLApplication.getInstance().doCommand("phone_code")
                }
                R.id.agreementTv -> {
                    // Opens the agreement screen. Its CheckBox is checked separately in the
                    // register branch.
                    val intent = Intent().setClass(this@RegisterActivity, ResponsibilityStatementActivity::class.java)
                    startActivity(intent)
                }
            }

        }

    }

    /**
     * Callbacks for the "register" command. onStart does nothing, so the only visible response is
     * the loading dialog shown in the click handler.
     */
    private inner class SubmmitRegister : RegisterCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return registerMap
        }

        /**
         * Code 1 counts as success: a toast appears and the screen closes. Any other code shows
         * the returned message and leaves the form filled so the user can submit again.
         */
        override fun onFinish(code: Int, message: String,account: String?) {
            dismissLoadingDialog()
            if (code == 1) {
                ToastView.ToastShow(this@RegisterActivity, "注册成功", Toast.LENGTH_SHORT)
                finish()
            } else {
                ToastView.ToastShow(this@RegisterActivity, message, Toast.LENGTH_SHORT)
            }

        }

        /**
         * The loading dialog is closed and a toast says the submit failed.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@RegisterActivity, "提交失败，请稍后重试", 0)
        }
    }

    /**
     * Callbacks for the "phone_code" command. They decide whether the phone field and send button
     * stay locked.
     */
    private inner class PhoneCode : PhoneCodeCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return phoneCodeMap
        }

        /**
         * On code 1 the countdown takes over and keeps the controls locked. Any other code shows
         * the returned message and unlocks them at once.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                ToastView.ToastShow(this@RegisterActivity, "验证码发送成功", Toast.LENGTH_SHORT)
                StartSmsCodeThread()
            } else {
                ToastView.ToastShow(this@RegisterActivity, message, Toast.LENGTH_SHORT)
                phone_edit.isEnabled = true
                sendPhoneCodeBtn.isClickable = true
                sendPhoneCodeBtn.isEnabled = true
            }
        }

        /**
         * Unlocks the same controls as a failed onFinish, but shows no toast.
         */
        override fun onError(e: Exception) {
            phone_edit.isEnabled = true
            sendPhoneCodeBtn.isClickable = true
            sendPhoneCodeBtn.isEnabled = true
        }
    }

    private fun StartSmsCodeThread() {
        // Resetting to count makes each successful send start a full 120-second wait, even after
        // an earlier countdown has reached 0.
        smsCodeTime = count
        val SmsRunnable = object : Runnable {
            override fun run() {
                // Trace: the value starts at 120 and becomes 119 after the first second, so the
                // button shows the remaining-time label with 119. After the 120th second it
                // reaches 0, the else branch restores the field and button with the retry label,
                // and the loop ends.
                while (smsCodeTime > 0) {
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        // Returning here ends the loop when onDestroy interrupts the thread.
                        return
                    }

                    smsCodeTime--
                    runOnUiThread {
                        if (smsCodeTime > 0) {
                            sendPhoneCodeBtn.isEnabled = false
                            phone_edit.isEnabled = false
                            sendPhoneCodeBtn.text = "剩余" + smsCodeTime + "秒"
                        } else {
                            phone_edit.isEnabled = true
                            sendPhoneCodeBtn.isEnabled = true
                            sendPhoneCodeBtn.isClickable = true
                            sendPhoneCodeBtn.text = "重新获取验证码"
                        }
                    }
                }
            }
        }
        // The reference is kept so onDestroy can interrupt this thread.
        smsThread = Thread(SmsRunnable)
        smsThread!!.start()
    }

    private inner class CountdownRunnable : Runnable {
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
                        sendPhoneCodeBtn.isEnabled = false
                        phone_edit.isEnabled = false
                        sendPhoneCodeBtn.text = "剩余" + smsCodeTime + "秒"
                    } else {
                        phone_edit.isEnabled = true
                        sendPhoneCodeBtn.isEnabled = true
                        sendPhoneCodeBtn.text = "重新获取验证码"
                    }
                }
            }
        }
    }

}
