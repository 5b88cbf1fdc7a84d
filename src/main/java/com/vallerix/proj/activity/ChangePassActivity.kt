/*
 * Lets a user change their login password through a form. On create, the form views are bound, the
 * phone field is pre-filled from stored preferences, and a ChangePassWordCommand wrapping the
 * inner ChangePassWord callback is registered with the application object under the key
 * "change_pass_word". When the submit button is tapped and validation passes, the click handler
 * builds dataMap and runs that command by the same key. The command reads the request through
 * getMap and reports back through onFinish or onError. dataMap is the state shared by the click
 * handler and the callback, so it is filled before doCommand is called.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bll.command.detail.ChangePassWordCommand
import com.vallerix.proj.bll.core.ChangePassWordCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.util.HashMap

/**
 * 修改登录密码
 */
class ChangePassActivity : BaseActivity() {
    /**
     * Null until the first submit that passes validation. Each such submit replaces it with a new
     * map, which the callback reads, including the new password it stores on success.
     */
    private var dataMap: HashMap<String, Any>? = null
    private var backBtn: Button? = null
    private var registerBtn: Button? = null
    private var input_passWord_edit: EditText? = null
    private var input_passWord_again_edit: EditText? = null
    private var phone_edit: EditText? = null
    private var phone_code_edit: EditText? = null
    private var input_old_passWord_edit: EditText? = null
    private var title: TextView? = null

    /**
     * initView must run first, because initData and initMonitor dereference the view fields with
     * !! and would throw if they were still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_change)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        phone_edit = findViewById<View>(R.id.phone_edit) as EditText
        input_passWord_edit = findViewById<View>(R.id.input_passWord_edit) as EditText
        input_passWord_again_edit = findViewById<View>(R.id.input_passWord_again_edit) as EditText
        phone_code_edit = findViewById<View>(R.id.phone_code_edit) as EditText
        input_old_passWord_edit = findViewById<View>(R.id.input_old_passWord_edit) as EditText
        registerBtn = findViewById<View>(R.id.registerBtn) as Button
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "修改密码"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
    }

    private fun initData() {
        phone_edit!!.setText(SharedPreFerencesTools.getPhoneNo())
        // The click handler runs the command by this same string through doCommand, so the two
        // keys must match.
        ZLApplication.getInstance()
            .addCommand("change_pass_word", ChangePassWordCommand(ChangePassWord()))
    }

    private fun initMonitor() {
        // Both buttons get their own Click instance, and onClick branches on the view id.
        registerBtn!!.setOnClickListener(Click())
        backBtn!!.setOnClickListener(Click())
    }

    private inner class ChangePassWord : ChangePassWordCore {
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onStart(reqMap: Map<String, Any>) {}
        /**
         * A code of 1 counts as success: the new password is read from the dataMap built before
         * doCommand, saved to preferences, and the screen closes. Any other code shows the message
         * passed in and leaves the form as it is.
         */
        override fun onFinish(code: Int, message: String) {
            dismissLoadingDialog()
            if (code == 1) {
                ToastView.ToastShow(this@ChangePassActivity, "密码修改成功", Toast.LENGTH_SHORT)
                SharedPreFerencesTools.setPass(dataMap!!["new_password"].toString())
                finish()
            } else {
                ToastView.ToastShow(this@ChangePassActivity, message, Toast.LENGTH_SHORT)
            }
        }

        /**
         * A toast is shown on error. The dialog is closed and the entered fields stay in place
         * for another try.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@ChangePassActivity, "密码修改失败，请稍后重试", Toast.LENGTH_SHORT)
        }
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The keyboard is hidden for every click, before the branch on the view id.
            PublicTools.closeBoard(this@ChangePassActivity, v)
            when (v.id) {
                R.id.registerBtn -> {
                    // trim { it <= ' ' } strips spaces and control characters from both ends, so "
                    // abc " becomes "abc" and a field of only spaces counts as empty.
                    val phoneNo = phone_edit!!.text.toString().trim { it <= ' ' }
                    val oldPass = input_old_passWord_edit!!.text.toString().trim { it <= ' ' }
                    val pass = input_passWord_edit!!.text.toString().trim { it <= ' ' }
                    val passAgain = input_passWord_again_edit!!.text.toString().trim { it <= ' ' }
                    val code = phone_code_edit!!.text.toString().trim { it <= ' ' }
                    // The checks stop at the first failure and shake the field concerned. Empty
                    // fields are checked first, then the phone length, then the password match,
                    // then the network. For example, a 10-digit phone with all fields filled fails
                    // at the length check.
                    if (TextUtils.isEmpty(phoneNo)) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@ChangePassActivity, "手机号码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (TextUtils.isEmpty(oldPass)) {
                        PublicTools.Animshake(input_old_passWord_edit)
                        ToastView.ToastShow(this@ChangePassActivity, "旧密码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (TextUtils.isEmpty(pass)) {
                        PublicTools.Animshake(input_passWord_edit)
                        ToastView.ToastShow(this@ChangePassActivity, "新不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    if (TextUtils.isEmpty(passAgain)) {
                        PublicTools.Animshake(input_passWord_again_edit)
                        ToastView.ToastShow(this@ChangePassActivity, "确认密码不能为空", Toast.LENGTH_SHORT)
                        return
                    }
                    // Only the length is checked, at exactly 11 characters; the characters
                    // themselves are not.
                    if (phoneNo.length != 11) {
                        PublicTools.Animshake(phone_edit)
                        ToastView.ToastShow(this@ChangePassActivity, "手机号码不合法", Toast.LENGTH_SHORT)
                        return
                    }
                    if (pass != passAgain) {
                        PublicTools.Animshake(input_passWord_edit)
                        PublicTools.Animshake(input_passWord_again_edit)
                        ToastView.ToastShow(this@ChangePassActivity, "两次输入密码不一致", Toast.LENGTH_SHORT)
                        return
                    }
                    // Connectivity is checked last, so no loading dialog appears and dataMap is
                    // left unchanged when offline.
                    if (!PublicTools.isConnect(this@ChangePassActivity)) {
                        ToastView.ToastShow(
                            this@ChangePassActivity,
                            "网络异常，请检查网络连接！",
                            Toast.LENGTH_SHORT
                        )
                        return
                    }
                    // The dialog is dismissed in onFinish, in onError, or in onDestroy if the
                    // screen closes first.
                    showLoadingDialog("正在奋力的修改密码，请稍候...")
                    dataMap = HashMap()
                    dataMap!!["accountOrPhoneNumber"] = phoneNo
                    dataMap!!["old_password"] = oldPass
                    dataMap!!["new_password"] = pass
                    // The stored user id is sent along with the phone number typed into the form.
                    dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                    ZLApplication.getInstance().doCommand("change_pass_word")
                }
                R.id.backBtn -> finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still showing when the screen is destroyed, for example if the back
        // button is pressed while a request is pending.
        dismissLoadingDialog()
    }
}
