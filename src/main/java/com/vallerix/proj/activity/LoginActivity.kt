/*
 * Shows a phone-and-password login screen that also offers a WeChat sign-in, and goes straight to
 * HomeActivity when a stored user id is non-zero. onCreate binds views, then registers the two
 * network callbacks with ZLApplication and a broadcast receiver, then attaches listeners. A manual
 * login fills dataMap and calls UserBasicNetCore.Login, and the Login callback reads dataMap back
 * through getMap. A WeChat login starts when the receiver gets an auth code, which goes into
 * weChatLoginMap for the WeChat callback. The receiver is unregistered in onDestroy, and the
 * companion INSTANCE points at this screen between onResume and onDestroy.
 */
package com.vallerix.proj.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.UserInfoBean
import com.vallerix.proj.bll.command.detail.LoginCommand
import com.vallerix.proj.bll.command.detail.WeChatLoginCommand
import com.vallerix.proj.bll.core.LoginCore
import com.vallerix.proj.bll.core.WeChatLoginCore
import com.vallerix.proj.net.UserBasicNetCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView
import com.vallerix.proj.weChatShare.WeChatPayUtil

import java.util.HashMap

class LoginActivity : BaseActivity() {

    private var wetChatLinear: LinearLayout? = null
    private var imageViewLogo: ImageView? = null
    private var phoneNumber: EditText? = null
    private var password: EditText? = null
    private var deleteAccopunt: ImageView? = null
    private var deletePass: ImageView? = null
    private var loginBtn: Button? = null
    private var forgetPassword: TextView? = null
    private var registTxt: TextView? = null

    // 登录请求的数据
    var dataMap: MutableMap<String, String>? = null
    /**
     * Trimmed phone and password captured on the last press of the login button; the request map
     * is built from these copies.
     */
    private var phone = ""
    private var pass = ""
    private var authCode = ""//微信返回的凭证
    private var mExitTime: Long = 0

    /**
     * Views must be bound before initData and initMonitor use them. initData may call finish(),
     * but onCreate still goes on to initMonitor because finish() only schedules the teardown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        wetChatLinear = findViewById<View>(R.id.wetChatLinear) as LinearLayout
        imageViewLogo = findViewById<View>(R.id.imageViewLogo) as ImageView
        phoneNumber = findViewById<View>(R.id.phoneNumber) as EditText
        password = findViewById<View>(R.id.password) as EditText
        deleteAccopunt = findViewById<View>(R.id.deleteAccopunt) as ImageView
        deletePass = findViewById<View>(R.id.deletePass) as ImageView
        loginBtn = findViewById<View>(R.id.loginBtn) as Button
        forgetPassword = findViewById<View>(R.id.forgetPassword) as TextView
        registTxt = findViewById<View>(R.id.registTxt) as TextView
        registTxt!!.visibility = View.VISIBLE
        registTxt!!.text = "注册"
        imageViewLogo!!.setImageResource(R.drawable.icon_jonin_logo)

        // Sizes the logo from the screen width: the width is two fifths of it and the height half
        // of that, using integer division, so a width of 1080 gives 432 by 216. The cast assumes
        // the logo's parent is a RelativeLayout.
        val lParams = imageViewLogo!!.layoutParams as RelativeLayout.LayoutParams
        lParams.width = PublicTools.getDisplayMetrics().x * 2 / 5
        lParams.height = PublicTools.getDisplayMetrics().x * 2 / 5 / 2
        imageViewLogo!!.layoutParams = lParams

    }

    private fun initData() {

        /** 网络请求模块 **/
        ZLApplication.getInstance().addCommand("login", LoginCommand(Login()))
        // Both callbacks are registered under the keys that doCommand uses later: "login" for the
        // stored-credential login below and "wechat_login" from the receiver.
        ZLApplication.getInstance().addCommand("wechat_login", WeChatLoginCommand(WeChatLogin()))
        //微信相关
        receiveBroadCast = ReceiveBroadCast()
        val filter = IntentFilter()
        filter.addAction("wechat_entry")
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // "wechat_entry" to it; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiveBroadCast, filter)
        }

        // ID 不为0说明已经登陆
        if (SharedPreFerencesTools.getUserId() != 0) {
            // A non-zero user id means a user has logged in. If a phone and password are also
            // stored, they are resent with type "0". Either way the screen opens HomeActivity and
            // finishes without waiting for the result.
            if (SharedPreFerencesTools.getPhoneNo() != "" && SharedPreFerencesTools.getPass() != "") {
                dataMap = HashMap()
                val phone = SharedPreFerencesTools.getPhoneNo()
                dataMap!!.put("mobile", phone)
                val pass = SharedPreFerencesTools.getPass()
                dataMap!!.put("password", pass)
                dataMap!!.put("ip", "203.0.113.10")
                dataMap!!.put("type", "0")
                ZLApplication.getInstance().doCommand("login")
            }
            // 用户已经登录 直接跳转首页
            val intent = Intent()
            intent.setClass(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }


    private fun initMonitor() {
        wetChatLinear!!.setOnClickListener(Click())
        deleteAccopunt!!.setOnClickListener(Click())
        deletePass!!.setOnClickListener(Click())
        loginBtn!!.setOnClickListener(Click())
        forgetPassword!!.setOnClickListener(Click())
        registTxt!!.setOnClickListener(Click())
        phoneNumber!!.addTextChangedListener(phoneTxtChange())
        password!!.addTextChangedListener(passChange())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed here: the screen finishes and returns true, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN ) {
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * 网络请求结果接口回调
     */
    inner class Login : LoginCore {

        override fun onStart(reqMap: Map<String, *>) {}

        /**
         * The request is built from whatever dataMap holds when this is read, so a retry from
         * showTipDialog resends the last map.
         */
        override fun getMap(): Map<String, String>? {
            return dataMap
        }

        /**
         * Runs on the UI thread. Code 1 is success: for type "0" (the stored-credential login from
         * initData) nothing more happens, otherwise a toast is shown and the screen closes. If
         * dataMap is null, get returns null, the comparison with "0" is false, and this also
         * counts as a manual success. Code -2 and onError both offer the retry dialog; any other
         * code shows the server message.
         */
        override fun onFinish(code: Int, message: String, bean: UserInfoBean?) {
            runOnUiThread {
                dismissLoadingDialog()
                if (code == 1) {
                    if (!dataMap?.get("type").equals("0")) {
                        ToastView.ToastShow(this@LoginActivity, "登录成功", 0)
                        finish()
                    }
                } else if (code == -2) {
                    showTipDialog()
                } else {
                    ToastView.ToastShow(this@LoginActivity, message, 0)
                }

            }
        }

        override fun onError(e: Exception) {
            runOnUiThread {
                dismissLoadingDialog()
                showTipDialog()
            }
        }
    }

    // 微信登陆接口
    private inner class WeChatLogin : WeChatLoginCore {
        override fun onStart(reqMap: Map<String, *>) {

        }

        /**
         * Returns the map filled by ReceiveBroadCast, which holds only the "code" entry.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return weChatLoginMap
        }

        /**
         * Code 1 opens HomeActivity and closes this screen; any other code shows the message
         * returned with it.
         */
        override fun onFinish(code: Int, message: String) {
            dismissLoadingDialog()
            Logger.i("Litest", "微信登录    " + code + "  message= " + message)
            if (code == 1) {
                Logger.i("Litest", "微信登录成功   准备跳转 ")
                val intent = Intent()
                intent.setClass(this@LoginActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                Logger.i("Litest", "微信登录失败  " + message)
                ToastView.ToastShow(this@LoginActivity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            runOnUiThread {
                dismissLoadingDialog()
                ToastView.ToastShow(this@LoginActivity, "网络异常，请检查网络连接", 0)
            }
        }
    }

    /**
     * Created on the first broadcast and cleared on later ones, so each WeChat request carries
     * only the latest code.
     */
    private var weChatLoginMap: MutableMap<String, Any>? = null

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The keyboard is hidden first on every click, whichever view was pressed.
            PublicTools.closeBoard(this@LoginActivity, v)
            when (v.id) {
                R.id.deleteAccopunt -> phoneNumber!!.setText("")
                R.id.deletePass -> password!!.setText("")
                R.id.wetChatLinear -> WeChatPayUtil.weChatAuth(this@LoginActivity)
                R.id.loginBtn -> {
                    // The predicate it <= ' ' strips control characters as well as spaces from
                    // both ends.
                    phone = phoneNumber!!.text.toString().trim { it <= ' ' }
                    pass = password!!.text.toString().trim { it <= ' ' }
                    // Checks run in the order phone, password, connectivity. Each one returns
                    // before the loading dialog is shown, so no dialog is left open on a rejected
                    // attempt.
                    if (TextUtils.isEmpty(phone)) {
                        ToastView.ToastShow(this@LoginActivity, "手机号码不能为空", 0)
                        PublicTools.Animshake(phoneNumber)
                        return
                    }
                    if (TextUtils.isEmpty(pass)) {
                        ToastView.ToastShow(this@LoginActivity, "登录密码不能为空", 0)
                        PublicTools.Animshake(password)
                        return
                    }

                    if (!PublicTools.isConnect(this@LoginActivity)) {
                        ToastView.ToastShow(this@LoginActivity, "网络异常，请检查网络连接", 0)
                        return
                    }

                    showLoadingDialog("正在登录,请稍候...")
                    // A fresh map with type "1" marks this as a manual login, which the Login
                    // callback uses to decide whether to toast and finish. This path calls
                    // UserBasicNetCore directly instead of the registered command.
                    dataMap = HashMap()
                    dataMap!!.put("mobile", phone)
                    dataMap!!.put("password", pass)
                    dataMap!!.put("ip", "203.0.113.10")
                    dataMap!!.put("type", "1")
                    UserBasicNetCore.Login(Login())

                }

                R.id.registTxt -> {
                    val intent = Intent()
                    intent.setClass(this@LoginActivity, RegisterActivity::class.java)
                    startActivity(intent)
                }

                R.id.forgetPassword -> {
                    val intent = Intent()
                    intent.setClass(this@LoginActivity, ReSetPassWordActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }


    //微信登陆
    private var receiveBroadCast: ReceiveBroadCast? = null

    /**
     * Receives the "wechat_entry" broadcast carrying the WeChat auth code and starts the WeChat
     * login with it. A missing extra is replaced by an empty string rather than null, and the
     * request is still sent.
     */
    inner class ReceiveBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            authCode = intent.getStringExtra("wechatAuthCode") ?: ""
            Logger.i("Litest", "认证  ReceiveBroadCast  获取微信的code成功")
            if (weChatLoginMap == null) {
                weChatLoginMap = HashMap()
            } else {
                weChatLoginMap!!.clear()
            }

            showLoadingDialog("正在登录...")
            weChatLoginMap!!.put("code", authCode)
            // Runs the callback registered as "wechat_login" in initData, whose getMap returns the
            // map filled just above.
            ZLApplication.getInstance().doCommand("wechat_login")
        }
    }

    /**
     * Shows the clear button for the phone field only while the field contains text, and hides it
     * with GONE when the field is empty.
     */
    private inner class phoneTxtChange : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().length > 0) {
                deleteAccopunt!!.visibility = View.VISIBLE
            } else {
                deleteAccopunt!!.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * Same rule as for the phone field, applied to the password field and its clear button.
     */
    private inner class passChange : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().length > 0) {
                deletePass!!.visibility = View.VISIBLE
            } else {
                deletePass!!.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * Does nothing once the screen is finishing. The OK button retries the login with the current
     * dataMap and a new Login callback, then closes the dialog.
     */
    fun showTipDialog() {
        if (isFinishing) return
        val dialog = ReviewDialog.getGoDialog(this, resources.getString(R.string.dialog_login_timeout_tip))
        val okBtn = dialog.findViewById<View>(R.id.ok) as Button
        okBtn.setOnClickListener {
            showLoadingDialog("正在登录,请稍候...")
            UserBasicNetCore.Login(Login())
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
        // initData registers the receiver before any early finish, so every instance has one to
        // unregister here.
        unregisterReceiver(receiveBroadCast)

        // 把实例设置回空
        if(INSTANCE != null) INSTANCE = null
    }


    // 界面可见时为单例赋值
    override fun onResume() {
        super.onResume()
        // INSTANCE is only set when it is empty, so an existing reference is kept; onDestroy
        // clears it.
        if (INSTANCE == null) {
            INSTANCE = this
        }
    }

    /**
     * Static reference to the login screen, set in onResume and cleared in onDestroy; it is null
     * when none is set.
     */
    companion object {
        var INSTANCE: LoginActivity? = null
    }

}
