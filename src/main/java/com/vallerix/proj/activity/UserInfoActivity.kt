/*
 * Builds the user's profile page. It reads the stored user id and profile fields from
 * SharedPreFerencesTools, fills the header, identity and order-counter views, and sends each tap
 * to another activity. On creation and on each onResume, checkLogin either resets the page to its
 * logged-out layout or refills request maps and registers commands with ZLApplication under names
 * such as "user_info", "partner_apply_get", "sum_count" and "upload_channelid". Each command gets
 * an inner callback whose getMap returns the matching map field and whose onFinish stores a bean
 * that later drives repainting and navigation extras. The companion INSTANCE points at this
 * activity from onResume until onDestroy.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.JoinApplyBean
import com.vallerix.proj.bean.SumCountBean
import com.vallerix.proj.bean.UserInfoBean
import com.vallerix.proj.bll.command.detail.LoginCommand
import com.vallerix.proj.bll.command.detail.PartnerApplyCommand
import com.vallerix.proj.bll.command.detail.SumCountCommand
import com.vallerix.proj.bll.command.detail.UploadChannelIdCommand
import com.vallerix.proj.bll.core.LoginCore
import com.vallerix.proj.bll.core.PartnerApplyCore
import com.vallerix.proj.bll.core.SumCountCore
import com.vallerix.proj.bll.core.UploadChannelIdCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

/**
 * 功能：我的页面
 */
class UserInfoActivity : BaseActivity() {

    /**
     * Shown only in the logged-out branch of checkLogin; while the stored user id is 0, Click
     * sends any tap, on this view or any other, to LoginActivity.
     */
    private lateinit var loginLin: LinearLayout
    /**
     * Container for the profile rows, made visible only when a user id is stored.
     */
    private lateinit var userInfoLin: RelativeLayout
    private lateinit var loginOutBtn: Button
    private lateinit var headerPhotoImg: ImageView
    private lateinit var nickNameTv: TextView
    private lateinit var myIntegralRel: RelativeLayout                  // 我的积分
    private lateinit var loginAcountTv: TextView
    private lateinit var authTypeTv: TextView
    private lateinit var myDemandRel: RelativeLayout                    // 我的需求
    private lateinit var becomeVipRel: RelativeLayout
    private lateinit var myDemandCountTv: TextView
    private lateinit var msgNotificationRel: RelativeLayout
    private lateinit var positionImg: ImageView                         // 职业identity
    private lateinit var positonTv: TextView
    private lateinit var myEvaluationRel: RelativeLayout
    private lateinit var myCollectRel: RelativeLayout
    private lateinit var myOrderRel: RelativeLayout
    private lateinit var enterApplyRel: RelativeLayout                  // 加入申请
    private lateinit var positionLin: LinearLayout                      // 职位LIN
    private lateinit var myApplyJobRel: RelativeLayout                  // 我的申请
    private lateinit var stayPayRel: RelativeLayout                     // 待支付
    private lateinit var stayReceiveGoodsRel: RelativeLayout            // 待收货
    private lateinit var stayEvaluationRel: RelativeLayout              // 待评价
    private lateinit var refundRel: RelativeLayout                      // 退款
    private lateinit var infoLin: LinearLayout                          // 基本信息
    private lateinit var addressRel: RelativeLayout                     // 地址管理
    /**
     * Unlike the other views this is a nullable var, so each use goes through !!, which throws if
     * initView has not run or the layout lacks the id.
     */
    internal var businessCenterRel: RelativeLayout? = null           // 商家中心
    private lateinit var settingRel: RelativeLayout                     // 系统设置
    private lateinit var stayPayCountTv: TextView                       // 待支付计数
    private lateinit var stayReceiveGoodsCountTv: TextView              // 待收货计数
    private lateinit var stayEvaluationCountTv: TextView                // 待评价计数
    private lateinit var refundCountTv: TextView                        // 退款计数
    private lateinit var changePassRel: RelativeLayout

    /**
     * Set by Login.onFinish when the server returns code 1, cleared by setViewData when no user id
     * is stored, and passed as the "userBean" extra to UserBasicInfoAddActivity, so that extra can
     * be null.
     */
    private var userBean: UserInfoBean? = null
    /**
     * Stays null until a "sum_count" response with code 1 arrives; it is passed as "countBean" to
     * the demand and collection screens either way.
     */
    private var sumCountBean: SumCountBean? = null
    /**
     * Filled by MyPartner.onFinish; its status decides which screen the join-apply row opens.
     */
    private var joinApplyBean: JoinApplyBean? = null
    /**
     * Request parameters for "user_info": one entry, "id", holding the user id as text. The same
     * map object is cleared and refilled rather than replaced once it exists, and Login.getMap
     * returns this field, so the command reads whatever checkLogin last put here.
     */
    private var userMap: MutableMap<String, String>? = null
    /**
     * Request parameters for "sum_count": "id" mapped to the user id as an Int.
     */
    private var sumCountMap: MutableMap<String, Any>? = null
    /**
     * Image options shared by every avatar load; setViewData calls build() on it, so it must be
     * assigned before setViewData first runs.
     */
    private var builder: DisplayImageOptions.Builder? = null
    /**
     * Parameters for "upload_channelid": the stored channel id, the user id and a type of 1.
     */
    private var channelMap: MutableMap<String, Any>? = null
    /**
     * Parameters for "partner_apply_get": the user id under "id" and "dotype" set to "gain".
     */
    private var applyMap: MutableMap<String, Any>? = null
    private var subMap: MutableMap<String, Any>? = null

    /** 退出时的时间  */
    private var mExitTime: Long = 0

    /**
     * The order of the three init calls matters: initData ends in checkLogin, which writes to the
     * lateinit views, so initView must run first. On the first launch checkLogin runs here and
     * again in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        initView()
        initData()
        initMonitor()
    }

    /**
     * Binds every lateinit view field; reading one of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    private fun initView() {
        loginLin = findViewById(R.id.loginLin)                                      // 登录
        userInfoLin = findViewById(R.id.userInfoLin)                                // 用户信息LIN
        loginOutBtn = findViewById(R.id.loginOutBtn)                                // 登出
        headerPhotoImg = findViewById(R.id.headerPhotoImg)                          // 头像
        nickNameTv = findViewById(R.id.nickNameTv)                                  // 昵称
        myIntegralRel = findViewById(R.id.myIntegralRel)                            // 我的积分
        loginAcountTv = findViewById(R.id.loginAcountTv)
        authTypeTv = findViewById(R.id.authTypeTv)
        myDemandRel = findViewById(R.id.myDemandRel)
        myDemandCountTv = findViewById(R.id.myDemandCountTv)                        // 我的需求
        becomeVipRel = findViewById(R.id.becomeVipRel)
        msgNotificationRel = findViewById(R.id.msgNotificationRel)
        positionImg = findViewById(R.id.positionImg)                                // 职位图片
        positonTv = findViewById(R.id.positonTv)                                    // 职位
        myEvaluationRel = findViewById(R.id.myEvaluationRel)
        myCollectRel = findViewById(R.id.myCollectRel)
        myOrderRel = findViewById(R.id.myOrderRel)
        enterApplyRel = findViewById(R.id.enterApplyRel)                            // 加入申请
        positionLin = findViewById(R.id.positionLin)                                // 职业Lin
        myApplyJobRel = findViewById(R.id.myApplyJobRel)                            // 我的申请
        stayPayRel = findViewById(R.id.stayPayRel)                                  // 待支付
        stayReceiveGoodsRel = findViewById(R.id.stayReceiveGoodsRel)                // 待收货
        stayEvaluationRel = findViewById(R.id.stayEvaluationRel)                    // 待评价
        refundRel = findViewById(R.id.refundRel)                                    // 退款
        infoLin = findViewById(R.id.infoLin)                                        // 基本信息
        addressRel = findViewById(R.id.addressRel)                                  // 地址管理
        businessCenterRel = findViewById(R.id.businessCenterRel)                    // 商家中心
        settingRel = findViewById(R.id.settingRel)                                  // 系统设置
        stayPayCountTv = findViewById(R.id.stayPayCountTv)                          // 待支付计数
        stayReceiveGoodsCountTv = findViewById(R.id.stayReceiveGoodsCountTv)        // 待收货计数
        stayEvaluationCountTv = findViewById(R.id.stayEvaluationCountTv)            // 待评价计数
        refundCountTv = findViewById(R.id.refundCountTv)                            // 退款计数
        changePassRel = findViewById(R.id.changePassRel)                            // 修改密码
    }

    /**
     * Prepares the user request map and the avatar image options, then applies the login state to
     * the views.
     */
    private fun initData() {
        if (userMap == null)
            userMap  = HashMap()
        else
            userMap!!.clear()

        // userMap is typed String to String, so the Int id is converted to text here, while the
        // Any-typed maps keep it as an Int.
        userMap!!["id"] = SharedPreFerencesTools.getUserId().toString()

        // The options cache downloaded images on disk and draw them with rounded corners of a
        // 200-pixel radius.
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(200))
        // Must come after the builder is assigned, because checkLogin calls setViewData, which
        // calls builder!!.build().
        checkLogin()
    }

    /**
     * Every clickable view gets its own Click instance; the single handler tells them apart by
     * view id.
     */
    private fun initMonitor() {
        loginLin.setOnClickListener(Click())
        myIntegralRel.setOnClickListener(Click())
        myDemandRel.setOnClickListener(Click())
        becomeVipRel.setOnClickListener(Click())
        msgNotificationRel.setOnClickListener(Click())
        myEvaluationRel.setOnClickListener(Click())
        myCollectRel.setOnClickListener(Click())
        myOrderRel.setOnClickListener(Click())
        enterApplyRel.setOnClickListener(Click())
        headerPhotoImg.setOnClickListener(Click())
        positionLin.setOnClickListener(Click())
        myApplyJobRel.setOnClickListener(Click())
        stayPayRel.setOnClickListener(Click())
        stayReceiveGoodsRel.setOnClickListener(Click())
        stayEvaluationRel.setOnClickListener(Click())
        refundRel.setOnClickListener(Click())
        infoLin.setOnClickListener(Click())
        addressRel.setOnClickListener(Click())
        businessCenterRel!!.setOnClickListener(Click())
        settingRel.setOnClickListener(Click())
        changePassRel.setOnClickListener(Click())
    }

    /**
     * 设置界面数据
     */
    private fun setViewData() {
        // Fills the views from stored preferences. With no user id it only drops userBean and
        // leaves the views as they are; otherwise it sets identity, name, account and avatar, and,
        // once userBean is loaded, the partner rows and order counters.
        if (SharedPreFerencesTools.getUserId() == 0)
            userBean = null
        else {
            // 设置职位
            when (SharedPreFerencesTools.getMemberType()) {
                // Member types 1 to 4 share one icon and differ only in the label. Any other
                // value, including 0, falls to the else branch, which shows icon_job_light and a
                // prompt to light up an identity.
                1 -> {
                    positionImg.setImageResource(R.drawable.icon_positon)
                    positonTv.text = "技工" }
                2 -> {
                    positionImg.setImageResource(R.drawable.icon_positon)
                    positonTv.text = "设计师" }
                3 -> {
                    positionImg.setImageResource(R.drawable.icon_positon)
                    positonTv.text = "组长" }
                4 -> {
                    positionImg.setImageResource(R.drawable.icon_positon)
                    positonTv.text = "管理人" }
                else -> {
                    positionImg.setImageResource(R.drawable.icon_job_light)
                    positonTv.text = "请点亮身份" }
            }

            var nameStr = SharedPreFerencesTools.getUserName()
            // A blank stored name is replaced with the placeholder "无名氏" before the "昵称: " prefix
            // is added.
            if (nameStr == "")
                nameStr = "无名氏"
            nickNameTv.text = "昵称: $nameStr"
            loginAcountTv.text = "登录帐号: " + SharedPreFerencesTools.getPhoneNo()

            // A stored path is appended to NetConfig.RES_ROOT and loaded asynchronously with the
            // shared options; for a path "a.jpg" the URL is RES_ROOT + "a.jpg". A blank path shows
            // the default drawable.
            if (SharedPreFerencesTools.getUserPhotoPath() != "") {
                ImageLoader.getInstance().displayImage(
                    NetConfig.RES_ROOT + SharedPreFerencesTools.getUserPhotoPath(),
                    headerPhotoImg, builder!!.build())
                Logger.i("Litest", "头像地址为  " + NetConfig.RES_ROOT + SharedPreFerencesTools.getUserPhotoPath())
            }
            else
                headerPhotoImg.setImageResource(R.drawable.header_photo_default_img)

            // userBean is null until Login.onFinish succeeds, so before then only the
            // preference-based fields above are shown. is_partner == 1 shows the business center
            // row and hides the join-apply row. MyPartner.onFinish sets the same two views from a
            // different field, so the callback that runs last decides them.
            if (userBean != null) {
                // 商家中心
                if (userBean!!.is_partner == 1) {
                    businessCenterRel!!.visibility = View.VISIBLE
                    enterApplyRel.visibility = View.GONE
                } else {
                    businessCenterRel!!.visibility = View.GONE
                    enterApplyRel.visibility = View.VISIBLE
                }
                // 显示待付款、待收货、待评价、退款计数
                if (userBean!!.count1 == 0)
                    stayPayCountTv.visibility = View.GONE
                else {
                    // A count of 3 makes the badge visible with text "3"; the "" + prefix turns
                    // the Int into a String. A zero count hides the badge instead.
                    stayPayCountTv.visibility = View.VISIBLE
                    stayPayCountTv.text = "" + userBean!!.count1
                }
                if (userBean!!.count3 == 0)
                    stayReceiveGoodsCountTv.visibility = View.GONE
                else {
                    stayReceiveGoodsCountTv.visibility = View.VISIBLE
                    stayReceiveGoodsCountTv.text = "" + userBean!!.count3
                }
                if (userBean!!.count4 == 0)
                    stayEvaluationCountTv.visibility = View.GONE
                else {
                    stayEvaluationCountTv.visibility = View.VISIBLE
                    stayEvaluationCountTv.text = "" + userBean!!.count4
                }
                if (userBean!!.count5 == 0)
                    refundCountTv.visibility = View.GONE
                else {
                    refundCountTv.visibility = View.VISIBLE
                    refundCountTv.text = "" + userBean!!.count5
                }
            }
        }
    }

    /**
     * 判断是否登录
     */
    private fun checkLogin() {
        // Logged-out state: only the login row shows, the nickname is blanked and all four order
        // badges are hidden, so counts from a previous user do not linger.
        if (SharedPreFerencesTools.getUserId() == 0) {
            userInfoLin.visibility = View.GONE
            loginOutBtn.visibility = View.GONE
            loginLin.visibility = View.VISIBLE
            nickNameTv.text = ""
            stayPayCountTv.visibility = View.GONE
            stayReceiveGoodsCountTv.visibility = View.GONE
            stayEvaluationCountTv.visibility = View.GONE
            refundCountTv.visibility = View.GONE
        } else {
            // Logged-in state: each request map is created once, then cleared and refilled on
            // later calls, so the command callbacks that return these fields see the current user
            // id.
            if (userMap == null)
                userMap = HashMap()
            else
                userMap!!.clear()

            userMap!!["id"] = SharedPreFerencesTools.getUserId().toString()
            // Registers "user_info" with a Login callback and runs it at once. getUserInfoFromNet
            // runs the same name later and relies on this registration.
            ZLApplication.getInstance().addCommand("user_info", LoginCommand(Login()))
            ZLApplication.getInstance().doCommand("user_info")

            if (subMap == null)
                subMap = HashMap()
            else
                subMap!!.clear()
            subMap!!["user_id"] = SharedPreFerencesTools.getUserId()

            if (applyMap == null)
                applyMap = HashMap()
            else
                applyMap!!.clear()

            applyMap!!["id"] = SharedPreFerencesTools.getUserId()
            applyMap!!["dotype"] = "gain"
            // Registers and runs the partner-apply lookup; its result reaches MyPartner.onFinish.
            ZLApplication.getInstance().addCommand("partner_apply_get", PartnerApplyCommand(MyPartner()))
            ZLApplication.getInstance().doCommand("partner_apply_get")

            if (sumCountMap == null)
                sumCountMap = HashMap()
            else
                sumCountMap!!.clear()
            sumCountMap!!["id"] = SharedPreFerencesTools.getUserId()
            // "sum_count" is only registered here; onResume runs it right after calling
            // checkLogin, so the command exists by the time it is run.
            ZLApplication.getInstance().addCommand("sum_count", SumCountCommand(SumCount()))
            // The nickname and account text set here are overwritten by setViewData just below,
            // which reads the stored name and phone number; the authentication-type line keeps
            // this text.
            userInfoLin.visibility = View.VISIBLE
            loginOutBtn.visibility = View.GONE
            loginLin.visibility = View.GONE
            nickNameTv.text = "昵称: 小明"
            loginAcountTv.text = "登录帐号: " + SharedPreFerencesTools.getPhoneNo()
            authTypeTv.text = "认证类型: 个人(普通)"
            setViewData()

            // 更新百度推送channel
            if (channelMap == null)
                channelMap = HashMap()
            else
                channelMap!!.clear()

            // Sends the stored push channel id together with the user id. ChannelId ignores both
            // the result and any error.
            val baiduCannelId = SharedPreFerencesTools.getBaiduChannelId()
            channelMap!!["channel_id"] = baiduCannelId
            channelMap!!["user_id"] = SharedPreFerencesTools.getUserId()
            channelMap!!["type"] = 1
            ZLApplication.getInstance().addCommand("upload_channelid", UploadChannelIdCommand(ChannelId()))
            ZLApplication.getInstance().doCommand("upload_channelid")
        }
    }

    /** 从后台获数据的协议实现类  */
    private inner class Login : LoginCore {
        /**
         * Login is the callback for "user_info"; its onStart does nothing.
         */
        override fun onStart(reqMap: Map<String, Any>) {
        }

        /**
         * Returns the live userMap field, not a copy, so it reflects the last values checkLogin
         * wrote.
         */
        override fun getMap(): Map<String, String>? {
            return userMap
        }

        /**
         * Code 1 counts as success: the bean is stored and the whole page is repainted from it.
         * Any other code shows the server message in a toast and keeps the previous bean.
         * dismissLoadingDialog runs in both cases.
         */
        override fun onFinish(code: Int, message: String, bean: UserInfoBean) {
            dismissLoadingDialog()
            if (code == 1) {
                userBean = bean
                setViewData()
            } else
                ToastView.ToastShow(this@UserInfoActivity, message, 0)
        }

        /**
         * On a failed request the dialog is dismissed and nothing else changes, so the views keep
         * their previous data.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
        }
    }


    /** 从后台获数据的协议实现类  */
    private inner class SumCount : SumCountCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any>? {
            return sumCountMap
        }

        /**
         * Only stores the bean on code 1; no view is updated, and a failed or non-1 response
         * leaves the previous sumCountBean in place.
         */
        override fun onFinish(code: Int, message: String, sumBean: SumCountBean) {
            if (code == 1)
                sumCountBean = sumBean
        }

        override fun onError(e: Exception) {
        }
    }

    /** 从后台获取数据的协议实现类 */
    private inner class MyPartner : PartnerApplyCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return applyMap
        }

        /**
         * Code 1 stores the application bean. Status 3 shows the business center row and hides
         * join-apply; any other status does the reverse. The result can overwrite the choice made
         * from is_partner in setViewData.
         */
        override fun onFinish(code: Int, message: String, joinBean: JoinApplyBean) {
            if (code == 1) {
                joinApplyBean = joinBean
                // 商家中心
                if (joinApplyBean!!.status == 3) {
                    businessCenterRel!!.visibility = View.VISIBLE
                    enterApplyRel.visibility = View.GONE
                } else {
                    businessCenterRel!!.visibility = View.GONE
                    enterApplyRel.visibility = View.VISIBLE
                }
            }
        }

        override fun onError(e: Exception) {

        }

    }

    /** 从后台获取数据的协议实现类 */
    private inner class ChannelId : UploadChannelIdCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Returns the live channelMap that checkLogin filled just before running the command.
         */
        override fun getMap(): Map<String, Any>? {
            return channelMap
        }

        override fun onFinish(code: Int, message: String) {

        }

        override fun onError(e: Exception) {

        }

    }

    /**
     * 提供外界可以调用刷新数据的方法
     */
    fun getUserInfoFromNet() {
        // Reruns "user_info" with the current userMap; the result goes through Login.onFinish,
        // which repaints the page on success. It depends on checkLogin having registered the
        // command in the logged-in branch.
        ZLApplication.getInstance().doCommand("user_info")
    }

    /**
     * 监听返回--是否退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Two back presses within 2000 ms close the activity. For example, mExitTime 0 and a press
        // at 10000 gives 10000 > 2000, so the hint shows and 10000 is stored; a press at 11500
        // gives 1500, so finish() runs, while one at 12500 gives 2500 and shows the hint again.
        // Back presses are consumed by returning true; other keys go to the superclass.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val exitTime = System.currentTimeMillis()
            if (exitTime - mExitTime > 2000) {
                val isExit = "再按一次退出程序"
                ToastView.ToastShow(this@UserInfoActivity, isExit, 0)
                mExitTime = System.currentTimeMillis()
            } else
                finish()
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses the loading dialog before the activity goes away.
        dismissLoadingDialog()

        // Clears the static reference that onResume set, whichever activity it currently points
        // to.
        if (INSTANCE != null)
            INSTANCE = null
    }

    override fun onResume() {
        super.onResume()

        // Rechecks login on each return to this screen, so a login or logout done elsewhere is
        // reflected.
        checkLogin()
        // 获取对应的待办事宜的计数
        ZLApplication.getInstance().doCommand("sum_count")
        // Repaints from the current userBean and preferences straight away; Login.onFinish
        // repaints again when a successful response arrives.
        setViewData()

        // Publishes this activity through the companion INSTANCE; onDestroy sets it back to null.
        if (INSTANCE == null)
            INSTANCE = this
    }

    /** 内部类实现点击事件 */
    private inner class Click : View.OnClickListener {

        /**
         * Hides the keyboard first. With no stored user id every tap opens LoginActivity whatever
         * view was tapped; otherwise the view id picks the target screen.
         */
        override fun onClick(v: View) {
            // 关闭键盘
            PublicTools.closeBoard(this@UserInfoActivity, v)

            val intent: Intent
            if (SharedPreFerencesTools.getUserId() == 0) {
                intent = Intent().setClass(this@UserInfoActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                SharedPreFerencesTools.getUserId()

                when (v.id) {
                    // Tapping the avatar and tapping the basic-info row open the same screen with
                    // the same extra; userBean is null until the user-info request has succeeded.
                    R.id.headerPhotoImg             -> {                                      // 基本信息
                        intent = Intent().setClass(this@UserInfoActivity, UserBasicInfoAddActivity::class.java)
                        intent.putExtra("userBean", userBean)
                        startActivity(intent)
                    }

                    R.id.positionLin                -> {                                      // 点亮身份
                        // A non-zero member type opens the resume screen with that type as
                        // "jobType"; type 0 opens the identity-selection screen instead.
                        if (SharedPreFerencesTools.getMemberType() != 0) {
                            intent = Intent().setClass(
                                this@UserInfoActivity,
                                JobResumePerfectActivity::class.java
                            )
                            intent.putExtra("jobType", SharedPreFerencesTools.getMemberType())
                            startActivity(intent)
                        } else {
                            intent = Intent().setClass(
                                this@UserInfoActivity,
                                JobLightIdentityActivity::class.java
                            )
                            startActivity(intent)
                        }
                    }

                    R.id.infoLin                    -> {                                       // 基本信息
                        intent = Intent().setClass(this@UserInfoActivity, UserBasicInfoAddActivity::class.java)
                        intent.putExtra("userBean", userBean)
                        startActivity(intent)
                    }

                    // Each order row opens OrderActivity with a different "tabPos" extra: 0 here,
                    // then 1 for 待支付, 2 for 待收货, 3 for 待评价 and 4 for 退款.
                    R.id.myOrderRel                 -> {                                      // 全部订单
                        intent = Intent().setClass(this@UserInfoActivity, OrderActivity::class.java)
                        intent.putExtra("tabPos", 0)
                        startActivity(intent);
                    }


                    R.id.stayPayRel                 -> {                                      // 待支付
                        intent = Intent().setClass(this@UserInfoActivity, OrderActivity::class.java)
                        intent.putExtra("tabPos", 1)
                        startActivity(intent);
                    }


                    R.id.stayReceiveGoodsRel        -> {                                       // 待收货
                        intent = Intent().setClass(this@UserInfoActivity, OrderActivity::class.java)
                        intent.putExtra("tabPos", 2)
                        startActivity(intent);
                    }


                    R.id.stayEvaluationRel          -> {                                       // 待评价
                        intent = Intent().setClass(this@UserInfoActivity, OrderActivity::class.java)
                        intent.putExtra("tabPos", 3)
                        startActivity(intent);
                    }


                    R.id.refundRel                  -> {                                       // 退款
                        intent = Intent().setClass(this@UserInfoActivity, OrderActivity::class.java)
                        intent.putExtra("tabPos", 4)
                        startActivity(intent);
                    }

                    // 我的积分
                    R.id.myIntegralRel              -> {
                        intent = Intent().setClass(this@UserInfoActivity, IntegralActivity::class.java)
                        startActivity(intent)
                    }

                    // 我的申请
                    R.id.myApplyJobRel              -> {
                        intent = Intent().setClass(this@UserInfoActivity, JobMyApplyActivity::class.java)
                        startActivity(intent)
                    }

                    // 我的需求
                    R.id.myDemandRel                -> {
                        intent = Intent().setClass(this@UserInfoActivity, MyDemandActivity::class.java)
                        // sumCountBean is still null if "sum_count" has not returned code 1, and
                        // it is passed as is.
                        intent.putExtra("countBean", sumCountBean)
                        startActivity(intent)
                    }

                    // 我的收藏
                    R.id.myCollectRel               -> {
                        intent = Intent().setClass(this@UserInfoActivity, MyCollectionActivity::class.java)
                        intent.putExtra("countBean", sumCountBean)
                        startActivity(intent)
                    }
                    // 我的评价
                    R.id.myEvaluationRel            -> {
                        intent = Intent().setClass(this@UserInfoActivity, MyEvaluationActivity::class.java)
                        startActivity(intent)
                    }
                    // 地址管理
                    R.id.addressRel                 -> {
                        intent = Intent().setClass(this@UserInfoActivity, AddressListActivity::class.java)
                        startActivity(intent)
                    }
                    // 消息通知
                    R.id.msgNotificationRel         -> {
                        intent = Intent().setClass(this@UserInfoActivity, MyMessageActivity::class.java)
                        startActivity(intent)
                    }
                    // 加入申请
                    R.id.enterApplyRel              -> {
                        // A loaded application with status 1 or 2 opens the input screen carrying
                        // that bean. A null bean or any other status, such as 3, opens the
                        // agreement screen instead.
                        if (joinApplyBean != null && (joinApplyBean!!.status == 1 || joinApplyBean!!.status == 2)) {
                            intent = Intent().setClass(
                                this@UserInfoActivity,
                                JoinApplyInputActivity::class.java
                            )
                            intent.putExtra("joinBean", joinApplyBean)
                        } else {
                            intent = Intent().setClass(
                                this@UserInfoActivity,
                                JoinAgreementActivity::class.java
                            )
                        }
                        startActivity(intent)
                    }
                    // 商家中心
                    R.id.businessCenterRel          -> {
                        intent = Intent().setClass(this@UserInfoActivity, BusinessCenterActivity::class.java)
                        startActivity(intent)
                    }
                    // 开通VIP
                    R.id.becomeVipRel               -> {
                        intent = Intent().setClass(this@UserInfoActivity, VipActivity::class.java)
                        startActivity(intent)
                    }
                    // 设置
                    R.id.settingRel                 -> {
                        intent = Intent().setClass(this@UserInfoActivity, AboutActivity::class.java)
                        startActivity(intent)
                    }
                    // 修改密码
                    R.id.changePassRel              -> {
                        intent = Intent().setClass(this@UserInfoActivity, ChangePassActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Static reference to the resumed instance; it is null before the first onResume and after
     * onDestroy, so callers must check it before use.
     */
    companion object {
        /** 单例  */
        var INSTANCE: UserInfoActivity? = null
    }
}
