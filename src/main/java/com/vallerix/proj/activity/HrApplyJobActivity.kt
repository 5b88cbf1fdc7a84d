/*
 * Shows one job-seeking record passed in through the intent, fills the header views from it, loads
 * the full detail page in a WebView, and lets a logged-in user reveal and call the contact number
 * or open a follow-up screen. initData builds two request maps and registers two named commands
 * with ZLApplication. The "my_recruit" command runs at once, and its MyRecruit callback swaps in
 * the returned RecruitBean and repaints the views through updateView. The "vip_select_supply"
 * command runs only when a VIP user with remaining queries taps the phone icon, and its
 * VipSelectSupply callback shows the number view on success. Both callbacks hand over their
 * request map through getMap, so each map must be filled before its doCommand.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.RecruitBean
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.bll.command.detail.MyRecruitCommand
import com.vallerix.proj.bll.command.detail.VipSelectResumeCommand
import com.vallerix.proj.bll.core.MyRecruitCore
import com.vallerix.proj.bll.core.VipSelectResumeCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PermissionUtils
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

import java.util.HashMap

/**
 * Click listeners and command callbacks are inner classes so they can read and write this
 * activity's maps, record and views directly.
 */
class HrApplyJobActivity : BaseActivity() {


    private var title: TextView? = null

    /**
     * Display width in pixels, read once in initData and used by setBenefitView to size each
     * benefit label.
     */
    private var screenWidth: Int = 0

    private var backBtn: Button? = null//返回
    private var subBtn: Button? = null

    private var photoImg: ImageView? = null
    private var detailTitleTv: TextView? = null
    private var nameTv: TextView? = null
    private var locationTv: TextView? = null
    private var talentTypeTv: TextView? = null
    private var educationTv: TextView? = null
    private var workTimeTv: TextView? = null
    private var otherTv: TextView? = null
    /**
     * Its tag holds the contact mobile set in updateView, and a tap on it either hides the number
     * view or starts the VIP query.
     */
    private var phoneCallImg: ImageView? = null
    private var liveAddressTv: TextView? = null
    /**
     * Shows the contact number; its visibility is switched by the phone icon and by a successful
     * VIP query, and a tap on it calls the number kept in the tag of phoneCallImg.
     */
    private var selectTelTv: TextView? = null
    private var wagesTv: TextView? = null
    private var wagesLin: LinearLayout? = null
    /**
     * Rebuilt by setBenefitView into centred rows of benefit labels.
     */
    private var benefitLin: LinearLayout? = null
    private var webView: WebView? = null

    /**
     * Request parameters for the "my_recruit" command, handed over through MyRecruit.getMap; its
     * "dotype" value also decides how MyRecruit.onFinish treats the reply.
     */
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * The record on screen: first the intent extra or an empty RecruitBean, later replaced by the
     * server reply in MyRecruit.onFinish.
     */
    private var recruitBean: RecruitBean? = null
    /**
     * Request parameters for the "vip_select_supply" command, read through VipSelectSupply.getMap
     * and rebuilt on each phone tap.
     */
    private var vipSelectMap: MutableMap<String, Any>? = null

    /**
     * Shared image options with disk caching and rounded corners of radius 10; build() is called
     * for each avatar load.
     */
    private var photoBuilder: DisplayImageOptions.Builder? = null

    /**
     * The init steps run in this order because initData calls updateView, which writes to the
     * views found by initView, and initWebView reads the recruitBean set by initData.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_hr_apply_job)

        initView()

        initData()

        initMonitor()

        initWebView()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.text = "找活详情"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE

        photoImg=findViewById(R.id.photoImg)as ImageView
        detailTitleTv=findViewById(R.id.detailTitleTv)as TextView
        nameTv=findViewById(R.id.nameTv)as TextView
        locationTv=findViewById(R.id.locationTv)as TextView
        talentTypeTv=findViewById(R.id.talentTypeTv)as TextView
        educationTv=findViewById(R.id.educationTv)as TextView
        workTimeTv=findViewById(R.id.workTimeTv)as TextView
        otherTv=findViewById(R.id.otherTv)as TextView
        phoneCallImg=findViewById(R.id.phoneCallImg)as ImageView
        selectTelTv=findViewById(R.id.selectTelTv)as TextView
        benefitLin=findViewById(R.id.benefitLin)as LinearLayout
        liveAddressTv=findViewById(R.id.liveAddressTv)as TextView
        wagesLin=findViewById(R.id.wagesLin)as LinearLayout
        wagesTv=findViewById(R.id.wagesTv)as TextView
        subBtn=findViewById(R.id.subBtn)as Button
    }

    private fun initData() {
        screenWidth = windowManager.defaultDisplay.width//获得屏幕宽度

        photoBuilder = DisplayImageOptions.Builder()
        photoBuilder!!.cacheOnDisk(true)
        photoBuilder!!.displayer(RoundedBitmapDisplayer(10))

        // intent传值
        if (this.intent.extras != null) {
            // The extra under "recruitBean" carries the record chosen on the previous screen.
            recruitBean = this@HrApplyJobActivity.intent.extras!!.get("recruitBean") as RecruitBean

        }
        // Without extras an empty RecruitBean is used, so the later id reads and updateView still
        // have an object to work on.
        if (recruitBean == null) {
            recruitBean = RecruitBean()
        }

        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }

        // Paints the views from the intent record right away, so the screen is filled while the
        // server request runs.
        updateView()
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("recruit_id", if (recruitBean == null) 0 else recruitBean!!.id)
        // With "gain" the reply is treated as a fetch: MyRecruit.onFinish stores the returned
        // record, and closes the screen only for "add" or "edit".
        dataMap!!.put("dotype", if (recruitBean == null) "" else "gain")

        //会员信息
        if (vipSelectMap == null) {
            vipSelectMap = HashMap()
        } else {
            vipSelectMap!!.clear()
        }

        // These values are replaced on the phone tap, where the map is cleared and refilled with
        // member_id in place of resume_id.
        vipSelectMap!!.put("resume_id", if (recruitBean == null) 0 else recruitBean!!.id)
        vipSelectMap!!.put("is_recharge", 1)
        vipSelectMap!!.put("id", SharedPreFerencesTools.getUserId())


        // Registers the command under a name; MyRecruit supplies dataMap and receives the reply
        // when the next line runs it.
        ZLApplication.getInstance().addCommand("my_recruit", MyRecruitCommand(MyRecruit()))

        ZLApplication.getInstance().doCommand("my_recruit")

        // Only registered here; it runs later from the phone tap, after vipSelectMap has been
        // refilled.
        ZLApplication.getInstance().addCommand("vip_select_supply", VipSelectResumeCommand(VipSelectSupply()))

    }

    /**
     * Each view gets its own Click instance; Click holds no state and branches on the view id, so
     * they all behave alike.
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        phoneCallImg!!.setOnClickListener(Click())
        selectTelTv!!.setOnClickListener(Click())
        subBtn!!.setOnClickListener(Click())
    }

    @SuppressLint("NewApi")
    private fun initWebView() {
        // The user id is turned into a string by prefixing an empty string, while the record id is
        // passed as it is, or 0 without a record.
        val url = NetConfig.getResumeDetailH5Url(
                "" + SharedPreFerencesTools.getUserId(),
                if (recruitBean == null) 0 else recruitBean!!.id)

        Logger.i("Litest", "找活详情" + "   " + url)

        webView = findViewById(R.id.webview) as WebView

        // The progress bar is hidden before loading, so no load indicator is shown for the page.
        findViewById<View>(R.id.progressBar).visibility = View.GONE

        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.blockNetworkImage = false

        // Mixed content mode exists from API 21; on those versions http resources inside an https
        // page are allowed to load.
        if (Build.VERSION.SDK_INT >= 21) {
            webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webView!!.loadUrl(url)

    }

    //更新数据显示
    private fun updateView() {
        // Called from initData with the intent record and again from MyRecruit.onFinish with the
        // server record; each call overwrites every field, and text fields holding the literal
        // "null" are shown as empty.
        if (recruitBean != null) {
            // The avatar path is relative and gets NetConfig.RES_ROOT put in front of it before
            // loading.
            ImageLoader.getInstance().displayImage("" + NetConfig.RES_ROOT + recruitBean!!.avatar, photoImg!!, photoBuilder!!.build())
            detailTitleTv!!.text=recruitBean!!.title
            nameTv!!.text = "姓名: " +recruitBean!!.contactor + "   "
            locationTv!!.text = "期望工作地: " + recruitBean!!.areaName + "      "
            //定义人才类型为空时输入""避免显示"null"
            val talentTypeStr:String
            if(recruitBean!!.id_type=="null"){
                talentTypeStr=""
            }else{
                talentTypeStr=recruitBean!!.id_type
            }
            talentTypeTv!!.text="人才类型: "+talentTypeStr

            // Education falls back to the word for unknown when it is empty or "null"; the other
            // fields fall back to an empty string.
            if(recruitBean!!.educationName!="" && recruitBean!!.educationName!="null"){
                educationTv!!.text="文化程度: "+recruitBean!!.educationName
            }
            else{
                educationTv!!.text="文化程度: 未知"
            }
            val linkEfficiencyTimeStr:String
            if(recruitBean!!.valuetimeName=="null"){
                linkEfficiencyTimeStr=""
            }else{
                linkEfficiencyTimeStr=recruitBean!!.valuetimeName
            }
            // Appended to the education line, so both values share educationTv.
            educationTv!!.append("   有效期: "+linkEfficiencyTimeStr)//有效期显示

            val jobTermStr:String
            if(recruitBean!!.valuetimeName=="null"){
                jobTermStr=""
            }else{
                jobTermStr=recruitBean!!.valuetimeName
            }
            workTimeTv!!.text="工作年限: "+jobTermStr//工作年限显示

            val wageRequestStr:String
            if(recruitBean!!.wagesName=="null"){
                wageRequestStr=""
            }else{
                wageRequestStr=recruitBean!!.wagesName
            }
            wagesTv!!.text="薪资要求: "+wageRequestStr//薪资要求显示

            val remarksStr:String
            if(recruitBean!!.bei=="null"){
                remarksStr=""
            }else{
                remarksStr=recruitBean!!.bei!!
            }
            // The remark is appended to the work-years line, so both values share workTimeTv.
            workTimeTv!!.append("   备注: "+remarksStr)//备注显示

            val liveAddressStr:String
            // areaName is checked for null, empty text and the literal "null" before it is shown
            // as the current address.
            if(recruitBean!!.areaName!=null && recruitBean!!.areaName!= "" && recruitBean!!.areaName!="null"){
                liveAddressStr=recruitBean!!.areaName!!
            }else{
                liveAddressStr=""
            }
            liveAddressTv!!.text="现住地: "+liveAddressStr//现住地显示

            val otherStr:String
            //定义其它为空时输入""避免显示"null"
            if(recruitBean!!.desc=="null"){
                otherStr=""
            }else{
                otherStr=recruitBean!!.desc
            }
            otherTv!!.text="其他: "+otherStr//其它显示,活具体描述

            // The tag keeps the number for the call made in the selectTelTv branch of Click, while
            // the text only displays it.
            phoneCallImg!!.setTag(recruitBean!!.mobile)//活详情招人的手机号设置
            selectTelTv!!.setText(recruitBean!!.mobile)//活详情显示招人的手机号用于点击回调



            // The wage block stays visible if either benefits or a wage value exist; for example,
            // an empty benefit list with a wagesName of "3000" still shows it.
            if ((recruitBean!!.benefitList == null || recruitBean!!.benefitList!!.size == 0)&&(recruitBean!!.wagesName == "null" || recruitBean!!.wagesName == "")) {
                // null,没有数据则隐藏
                wagesLin!!.visibility = View.GONE
            } else
                wagesLin!!.visibility = View.VISIBLE

            // 企福利
            if (recruitBean!!.benefitList == null || recruitBean!!.benefitList!!.size == 0) {
                // null,没有数据则隐藏
                benefitLin!!.visibility = View.GONE
            } else
                benefitLin!!.visibility = View.VISIBLE

            // Runs even for an empty list, so labels from an earlier call are cleared.
            setBenefitView()
        }

    }

    // 企福利
    private fun setBenefitView() {

        // Lays the benefit names out in rows of up to col labels each inside benefitLin.
        val tempList = recruitBean!!.benefitList
        val col = 3 // 设定每行填充列数
        // Old rows are removed first because updateView, and with it this method, can run twice.
        benefitLin!!.removeAllViews()

        if (tempList == null || tempList.size == 0) {
            return
        }
        val fill_param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Item count divided by col, plus 0.5, rounded: 4 items give 4/3 + 0.5 = 1.83, which
        // rounds to 2 rows; 5 items give 2.17, also 2 rows.
        val rows = Math.round(tempList.size.toDouble() / col + 0.5).toInt()// 获得行数

        var tempRowLinearLayout: LinearLayout
        var lp: LinearLayout.LayoutParams
        var tempLabelLin: LinearLayout
        var tempNameTv: TextView
        // 循环设置行布局和标签
        for (i in 0..rows - 1) {
            tempRowLinearLayout = LinearLayout(this)

            tempRowLinearLayout.orientation = LinearLayout.HORIZONTAL
            tempRowLinearLayout.gravity = Gravity.CENTER_HORIZONTAL

            // j walks the slice of the list for row i, so row 1 covers indexes 3 to 5; the loop
            // stops early at the end of the list.
            for (j in i * col..i * col + col - 1) {
                if (j >= tempList.size) {
                    break
                }
                tempLabelLin = LayoutInflater.from(this).inflate(
                        R.layout.view_benefit_vis, null) as LinearLayout
                tempNameTv = tempLabelLin
                        .findViewById<View>(R.id.benefitNameTv) as TextView


                // Each list entry is a map, and its "name" value becomes the label text.
                tempNameTv.text = MapUtil.getString(tempList!![j] as Map<String,Any>, "name")
                tempRowLinearLayout.addView(tempLabelLin)

                // The params are read after addView because the label was inflated without a
                // parent and only gets LinearLayout params from the row when it is added.
                lp = tempLabelLin.layoutParams as LinearLayout.LayoutParams
                val margin_width = PublicTools.dip2px(25)
                // A third of the screen width minus a 25 dp margin; with a 1080 px screen and
                // dip2px(25) returning 75, each label is (1080 - 75) / 3 = 335 px wide. The
                // divisor 3 matches col.
                val itemWidth = (screenWidth - margin_width) / 3

                lp.width = itemWidth
                val leftMargin = PublicTools.dip2px(3)
                val rightMargin = PublicTools.dip2px(3)
                lp.setMargins(leftMargin, 0, rightMargin, 0) // 配置边距
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT

                tempLabelLin.layoutParams = lp
            }

            benefitLin!!.addView(tempRowLinearLayout, fill_param)
        }

    }

    // 显示开通会员提示对话框
    private fun showTipDialog() {
        // The dialog carries the buy-VIP text; its ok button opens VipActivity and then dismisses
        // the dialog.
        val dialog = ReviewDialog.getGoDialog(this, resources
                .getString(R.string.dialog_buy_vip_tip))
        val okBtn = dialog.findViewById(R.id.ok) as Button
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                        .setClass(this@HrApplyJobActivity,
                                VipActivity::class.java)
                this@HrApplyJobActivity.startActivity(intent)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Shared click handler for back, phone icon, number text and submit.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // Hides the soft keyboard before any tap is handled.
            PublicTools.closeBoard(this@HrApplyJobActivity, v)

            var intent: Intent
            //未登录时点击界面进入登录
            if (v.id != R.id.backBtn
                    && SharedPreFerencesTools.getUserId() == 0) {
                // A user id of 0 counts as logged out; every button except back then only opens
                // LoginActivity.
                intent = Intent().setClass(this@HrApplyJobActivity, LoginActivity::class.java)
                this@HrApplyJobActivity.startActivity(intent)

            } else {
                when (v.id) {
                    R.id.backBtn -> this@HrApplyJobActivity.finish()//返回
                    // The phone icon works as a toggle: a visible number is hidden, otherwise the
                    // number is revealed through the VIP query.
                    R.id.phoneCallImg -> //回调,电话
                        if (selectTelTv!!.visibility == View.VISIBLE) {
                            selectTelTv!!.visibility = View.GONE
                        } else {
                            // The query runs only for VIP users (flag 1) with more than zero
                            // queries left; anyone else gets the buy-VIP dialog.
                            if (SharedPreFerencesTools.getIsVip() == 1
                                    && SharedPreFerencesTools.getRemainQueryVip() > 0) {
                                // The loading dialog is closed again in both
                                // VipSelectSupply.onFinish and onError.
                                this@HrApplyJobActivity.showLoadingDialog("正在获取信息,请稍候...")
                                // The map is rebuilt before each query, so the values set in
                                // initData are dropped.
                                if (vipSelectMap == null) {
                                    vipSelectMap = HashMap()
                                } else {
                                    vipSelectMap!!.clear()
                                }
                                vipSelectMap!!.put("member_id", if (recruitBean == null) 0 else recruitBean!!.member_id)
                                vipSelectMap!!.put("is_recharge", 1)
                                vipSelectMap!!.put("id", SharedPreFerencesTools.getUserId())

                                ZLApplication.getInstance().doCommand("vip_select_supply")

                            } else {
                                this@HrApplyJobActivity.showTipDialog()
                            }

                        }
                    R.id.selectTelTv -> {
                        // 回调查询到的电话
                        val phoneNO = if (phoneCallImg!!.tag == null) "" else phoneCallImg!!.tag as String
                        // 判断是否为空
                        if (!TextUtils.isEmpty(phoneNO)) {
                            // ACTION_CALL places the call directly rather than opening the dialer.
                            // This needs the CALL_PHONE permission; without it the permission is
                            // asked for and the call waits for the next tap.
                            val phoneIntent = Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNO))
                            // 启动
                            PermissionUtils.checkAndRequestMorePermissions(this@HrApplyJobActivity, PERMISSION_CALL, REQUEST_CALL) { this@HrApplyJobActivity.startActivity(phoneIntent) }

                        } else {
                            // Shown when no number was stored in the tag of phoneCallImg.
                            Toast.makeText(this@HrApplyJobActivity, "此商家还未添加联系方式", Toast.LENGTH_LONG).show()

                        }

                    }
                    // Copies id, name, member_id and mobile of the record into a ResumeBean and
                    // passes it as the "designBean" extra to DesignDetailActivity.
                    R.id.subBtn -> run {
                        val rBean = ResumeBean()

                        if (recruitBean != null) {
                            rBean.id = if (recruitBean == null) 0 else recruitBean!!.id
                            rBean.name = if (recruitBean == null) "" else recruitBean!!.name
                            rBean.member_id = recruitBean!!.member_id
                            rBean.mobile=recruitBean!!.mobile
                        }

                        val intent = Intent()
                                .setClass(this@HrApplyJobActivity,
                                        DesignDetailActivity::class.java)
                        intent.putExtra("designBean", rBean)
                        this@HrApplyJobActivity.startActivity(intent)
                    }
                }
            }
        }
    }


    //加载招人信息
    private inner class MyRecruit : MyRecruitCore {
        /**
         * Returns the field itself, so the command reads whatever initData last put into dataMap.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return dataMap
        }

        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * A code of 1 means success. This screen sends "gain", so a success stores reBean and
         * repaints, and a failure shows nothing.
         */
        override fun onFinish(code: Int, message: String, reBean: RecruitBean) {
            this@HrApplyJobActivity.dismissLoadingDialog()
            //请求数据 成功
            if (code == 1) {
                if (MapUtil.getString(dataMap!!, "dotype") == "add" || MapUtil.getString(dataMap!!, "dotype") == "edit") {
                    this@HrApplyJobActivity.finish()
                    ToastView.ToastShow(this@HrApplyJobActivity, message, 0)
                } else {
                    this@HrApplyJobActivity.recruitBean = reBean
                    updateView()
                }
            } else {
                if (MapUtil.getString(dataMap!!, "dotype") == "add" || MapUtil.getString(dataMap!!, "dotype") == "edit") {
                    ToastView.ToastShow(this@HrApplyJobActivity, message, 0)

                }
            }

        }

        /**
         * Errors only close the loading dialog; the record already on screen stays.
         */
        override fun onError(e: Exception) {
            this@HrApplyJobActivity.dismissLoadingDialog()
        }


    }

    //查找
    private inner class VipSelectSupply : VipSelectResumeCore {
        override fun getMap(): MutableMap<String, Any>? {
            return vipSelectMap
        }

        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Success only makes the number view visible; the number itself was already set from
         * recruitBean in updateView.
         */
        override fun onFinish(code: Int, message: String) {
            this@HrApplyJobActivity.dismissLoadingDialog()
            if (code == 1) {
                selectTelTv!!.visibility = View.VISIBLE
            } else {
                ToastView.ToastShow(this@HrApplyJobActivity, message, 0)
            }

        }

        /**
         * Any error closes the loading dialog and shows a fixed retry message.
         */
        override fun onError(e: Exception) {
            this@HrApplyJobActivity.dismissLoadingDialog()
            ToastView.ToastShow(this@HrApplyJobActivity, "获取信息失败,请稍后重试", 0)
        }
    }


}
