/*
 * Loads the user bean from the intent extras into an edit form and lets the user pick a sex and a
 * past birthday. On submit it fills two shared maps that the registered command cores read back
 * through getMap. onCreate must run initView before initData and initMonitor, because both
 * dereference the views with !!. Submitting checks the nickname and starts the avatar upload only
 * when the photo view's tag is an existing File. It then shows a loading dialog and starts the
 * info change, and the inner core classes handle each result, refreshing UserInfoActivity.INSTANCE
 * when it is set.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.UserInfoBean
import com.vallerix.proj.bll.command.detail.ChangeHeadPhotoCommand
import com.vallerix.proj.bll.command.detail.ChangeUserInfoCommand
import com.vallerix.proj.bll.core.ChangeHeadPhotoCore
import com.vallerix.proj.bll.core.ChangeUserInfoCore
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.DateTimePickerDialog
import com.vallerix.proj.view.ToastView

import java.io.File
import java.util.HashMap

/**
 * Screen for editing the nickname, sex, birthday and avatar. Changes go out through the commands registered
 * in initData and fired from Click.
 */
class UserBasicInfoAddActivity : BaseActivity() {
   
    private var backBtn: Button? = null
    private var selectionGroup: RadioGroup? = null
    private var radioBtn1: RadioButton? = null
    private var radioBtn2: RadioButton? = null
    private var dateValueTv: TextView? = null
    private var photoImg: ImageView? = null
    private var title: TextView? = null
    private var submmitBtn: Button? = null
    private var nickNameEdt: EditText? = null
    private var birthDayRel: RelativeLayout? = null
    private var telEdt: TextView? = null

    /**
     * Request body for the change_user_info command. It is null until the first submit, then
     * created or cleared on each submit, and ChangeUserInfo.getMap hands out this same reference.
     */
    private var subMap: MutableMap<String, Any?>? = null
    /**
     * Request body for the avatar upload, returned by ChangeHeader.getMap. It is filled only when
     * a picked avatar file exists.
     */
    private var subPhotoMap: MutableMap<String, Any>? = null
    private var userBean: UserInfoBean? = null
    /**
     * Display options for the avatar, kept so updateView can build options on every call. It must
     * be set in initData before updateView runs.
     */
    private var builder: DisplayImageOptions.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_basic_add_info)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.text = "基本资料"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        dateValueTv = findViewById(R.id.dateValueTv) as TextView
        birthDayRel = findViewById(R.id.birthDayRel) as RelativeLayout
        photoImg = findViewById(R.id.photoImg) as ImageView
        submmitBtn = findViewById(R.id.submmitBtn) as Button
        nickNameEdt = findViewById(R.id.nickNameEdt) as EditText
        selectionGroup = findViewById(R.id.selectionGroup) as RadioGroup
        radioBtn1 = findViewById(R.id.radioBtn1) as RadioButton
        radioBtn2 = findViewById(R.id.radioBtn2) as RadioButton
        telEdt = findViewById(R.id.telEdt) as TextView
    }

    private fun initData() {
        if (this.intent.extras != null) {
            // The safe cast yields null when the extra is missing or of another type. In that case
            // updateView skips the nickname, birthday and sex fields.
            this.userBean = this.intent.extras!!.get("userBean") as? UserInfoBean
        }
        this.telEdt!!.text = SharedPreFerencesTools.getPhoneNo()
        this.builder = DisplayImageOptions.Builder()
        this.builder!!.cacheOnDisk(true)
        this.builder!!.displayer(RoundedBitmapDisplayer(200))
        this.initImageView(this.photoImg!!, true, true, false)
        // The click handler starts these commands by the same two key strings, so the keys here
        // and in doCommand must match.
        ZLApplication.getInstance().addCommand(
                "change_user_info", ChangeUserInfoCommand(ChangeUserInfo()))
        ZLApplication.getInstance()
                .addCommand(
                        "change_user_photo",
                        ChangeHeadPhotoCommand(ChangeHeader()))
        // This runs last because it needs builder and the photo view to be ready.
        this.updateView()
    }

    private fun initMonitor() {
        this.backBtn!!.setOnClickListener(Click())
        this.birthDayRel!!.setOnClickListener(Click())
        this.submmitBtn!!.setOnClickListener(Click())
        // Both buttons are set explicitly on every change, so exactly one sex stays checked.
        this.selectionGroup!!
                .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                        if (checkedId == radioBtn1!!.id) {
                            radioBtn2!!.isChecked = false
                            radioBtn1!!.isChecked = true
                        } else if (checkedId == radioBtn2!!.id) {
                            radioBtn1!!.isChecked = false
                            radioBtn2!!.isChecked = true
                        }
                    }
                })
    }

    private fun updateView() {
        // The avatar URL is NetConfig.RES_ROOT joined with the stored photo path, not taken from
        // userBean.
        ImageLoader.getInstance()
                .displayImage(
                        NetConfig.RES_ROOT + SharedPreFerencesTools.getUserPhotoPath(), this.photoImg!!,
                        this.builder!!.build())
        if (this.userBean != null) {
            this.nickNameEdt!!.setText(this.userBean!!.nickname)
            this.dateValueTv!!.text = this.userBean!!.birthday
            // A sex of 0 checks radioBtn1, and any other value checks radioBtn2. Submit maps them
            // back the same way, as 0 or 1.
            if (this.userBean!!.sex == 0) {
                this.radioBtn1!!.isChecked = true
                this.radioBtn2!!.isChecked = false
            } else {
                this.radioBtn1!!.isChecked = false
                this.radioBtn2!!.isChecked = true
            }
        }
    }

    private fun dateSelect() {
        val dateTimePicKDialog = DateTimePickerDialog(
                this@UserBasicInfoAddActivity,
                object : DateTimePickerDialog.OnDateTimeSetListener {

                    override fun onDateTimeSet(year: Int, monthOfYear: Int, dayOfMonth: Int, hour: Int, minute: Int) {
                        // The parts are joined without zero padding, so year 2000, month 3 and day
                        // 5 give "2000-3-5". That text is parsed with yyyy-MM-dd and, if accepted,
                        // shown as is.
                        val mDate = year.toString() + "-" + monthOfYear + "-" + dayOfMonth
                        val date = DateUtil.StringToLong(mDate, "yyyy-MM-dd")
                        // Only a date whose parsed time lies before the current moment is
                        // accepted. Otherwise the label keeps its old value and a toast is shown.
                        if (System.currentTimeMillis() > date) {
                            dateValueTv!!.text = year.toString() + "-" + monthOfYear + "-" + dayOfMonth
                        } else {
                            ToastView.ToastShow(
                                    this@UserBasicInfoAddActivity, "所选日期不符合条件",
                                    0)
                        }
                    }

                    override fun onDateTimeCancle() {

                    }
                })
        dateTimePicKDialog.show()
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The keyboard is closed before any button action, including back.
            PublicTools.closeBoard(this@UserBasicInfoAddActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.submmitBtn -> {
                    // The maps are reused across submits and cleared here, so keys such as
                    // birthday or avatar from an earlier attempt do not carry over.
                    if (subPhotoMap == null) {
                        subPhotoMap = HashMap()
                    } else {
                        subPhotoMap!!.clear()
                    }

                    if (subMap == null) {
                        subMap = HashMap()
                    } else {
                        subMap!!.clear()
                    }
                    // The trim drops every character up to and including a space, which covers
                    // control characters as well as blanks.
                    val nickNameStr = nickNameEdt!!.text.toString().trim { it <= ' ' }
                    // An empty nickname stops the submit before either map is filled, so neither
                    // command starts.
                    if (TextUtils.isEmpty(nickNameStr)) {
                        ToastView.ToastShow(
                                this@UserBasicInfoAddActivity, "", 0)
                        PublicTools.Animshake(nickNameEdt)
                        return
                    }
                    subMap!!["id"] = SharedPreFerencesTools.getUserId()
                    subMap!!["nickname"] = nickNameStr
                    subMap!!["sex"] = if (radioBtn1!!.isChecked) 0 else 1
                    // Birthday is sent only when the label has text. Otherwise the key is absent
                    // from the request rather than empty.
                    if (dateValueTv!!.text.isNotEmpty()) subMap!!["birthday"] = dateValueTv!!.text.toString()
                    // the photo view's tag holds a newly picked avatar file, if any
                    val file = photoImg!!.tag as? File
                    // The avatar command starts before the info command and does not wait for it.
                    // The loading dialog covers only the info request.
                    if (null != file && file.exists()) {
                        subPhotoMap!!["avatar"] = file
                        subPhotoMap!!["id"] = SharedPreFerencesTools.getUserId()
                        ZLApplication.getInstance().doCommand("change_user_photo")
                    }
                    // The dialog is dismissed only by ChangeUserInfo's onError or onFinish.
                    showLoadingDialog("正在提交数据...")
                    ZLApplication.getInstance().doCommand("change_user_info")
                }
                R.id.birthDayRel -> {
                    dateSelect()
                }
            }
        }
    }

    private inner class ChangeUserInfo : ChangeUserInfoCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(
                    this@UserBasicInfoAddActivity, "提交失败", 0)
        }

        override fun onFinish(code: Int, message: String) {
            dismissLoadingDialog()

            // On code 1 the profile screen, if open, reloads from the network and this screen
            // closes. The server message is toasted in both branches.
            if (code == 1) {
                if (UserInfoActivity.INSTANCE != null) {
                    UserInfoActivity.INSTANCE!!.getUserInfoFromNet()
                }
                finish()
                ToastView.ToastShow(
                        this@UserBasicInfoAddActivity, message, 0)
            } else {
                ToastView.ToastShow(
                        this@UserBasicInfoAddActivity, message, 0)
            }
        }

        override fun getMap(): MutableMap<String, Any?>? {
            // The command sees whatever subMap holds when it calls this, and null if no submit has
            // happened yet.
            return subMap
        }


    }

    private inner class ChangeHeader : ChangeHeadPhotoCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Photo upload errors and a non-1 finish code each show a toast.
         */
        override fun onError(e: Exception) {
            ToastView.ToastShow(
                    this@UserBasicInfoAddActivity, "头像上传失败", 0)
        }

        override fun onFinish(code: Int, message: String) {
            when {
                // A successful upload only refreshes the profile screen. There is no dialog to
                // dismiss, and this screen stays open.
                code == 1 -> if (UserInfoActivity.INSTANCE != null) {
                    UserInfoActivity.INSTANCE!!.getUserInfoFromNet()
                }
                else -> ToastView.ToastShow(
                        this@UserBasicInfoAddActivity, message, 0)
            }
        }

        override fun getMap(): MutableMap<String, Any>? {
            // This returns the live map filled in the submit branch, with avatar and id.
            return subPhotoMap
        }
    }
}
