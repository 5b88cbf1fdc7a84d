/*
 * Shows one recruitment posting: it renders the MyDemandBean passed in the launching intent at
 * once, then asks the server for the record and renders the reply. initData fills supplyMap,
 * registers RecruitJobAddCommand with a SupplyMy callback and runs it. The command reads its
 * parameters through SupplyMy.getMap, and SupplyMy.onFinish swaps in the returned bean and calls
 * updateView again. A second command is registered the same way, with VipSelectSupply reading
 * vipSelectMap. The phone number passes from updateView to the click handler through
 * phoneCallImg's tag, and the handler needs a non-zero user id before it acts on anything but the
 * back button.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.RecruitJobAddCommand
import com.vallerix.proj.bll.command.detail.VipSelectSupplyCommand
import com.vallerix.proj.bll.core.RecruitJobAddCore
import com.vallerix.proj.bll.core.VipSelectSupplyCore
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.PermissionUtils
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

import java.util.HashMap

/**
 * 招聘详情页
 */
class HrRecruitDetailActivity : BaseActivity() {

    private var title: TextView? = null
    private var photoImg: ImageView? = null
    private var detailTitleTv: TextView? = null
    private var companyNameTv: TextView? = null
    private var locationTv: TextView? = null
    private var payTypeTv: TextView? = null
    private var recruitTypeTv: TextView? = null
    private var faileTimeTv: TextView? = null
    private var workTimeTv: TextView? = null
    private var workPlaceTv: TextView? = null
    private var addressTv: TextView? = null
    private var descTv: TextView? = null
    private var phoneCallImg: ImageView? = null
    /**
     * Request parameters for the vip_select_supply command, handed over live by
     * VipSelectSupply.getMap.
     */
    private var vipSelectMap: MutableMap<String, Any>? = null
    /**
     * Request parameters for recruit_job_add; its "dotype" entry also decides in SupplyMy.onFinish
     * whether a successful reply closes the screen or refreshes it.
     */
    private var supplyMap: MutableMap<String, Any>? = null
    /**
     * Posting being rendered; initData makes it non-null, and a successful detail reply replaces
     * it.
     */
    private var bean: MyDemandBean? = null
    private var backBtn: Button? = null
    /**
     * Image options shared by every updateView call: disk caching on, with corners rounded by a
     * 200-pixel radius.
     */
    private var photoBuilder: DisplayImageOptions.Builder? = null
    private var requireTv: TextView? = null
    private var introLin: LinearLayout? = null
    private var educationTv: TextView? = null
    private var salaryTv: TextView? = null
    private var selectTelTv: TextView? = null
    private var peopleCountTv: TextView? = null
    private var wagesTv: TextView? = null
    private var sendTimeTv: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hr_recruit_detail)
        // Must run before initData, because updateView dereferences every widget with !! and would
        // throw on an unbound one.
        initView()
        initData()
        initMonitor()
    }

    /**
     * Binds each widget with a non-null cast, so an id that is missing or of another widget type
     * in activity_hr_recruit_detail throws when the activity is created.
     */
    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "找人详情"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        photoImg = findViewById<View>(R.id.photoImg) as ImageView
        detailTitleTv = findViewById<View>(R.id.detailTitleTv) as TextView
        companyNameTv = findViewById<View>(R.id.companyNameTv) as TextView
        locationTv = findViewById<View>(R.id.locationTv) as TextView
        recruitTypeTv = findViewById<View>(R.id.recruitTypeTv) as TextView
        payTypeTv = findViewById<View>(R.id.payTypeTv) as TextView
        salaryTv = findViewById<View>(R.id.salaryTv) as TextView
        faileTimeTv = findViewById<View>(R.id.faileTimeTv) as TextView
        workTimeTv = findViewById<View>(R.id.workTimeTv) as TextView
        workPlaceTv = findViewById<View>(R.id.workPlaceTv) as TextView
        addressTv = findViewById<View>(R.id.addressTv) as TextView
        requireTv = findViewById<View>(R.id.requireTv) as TextView
        descTv = findViewById<View>(R.id.descTv) as TextView
        phoneCallImg = findViewById<View>(R.id.phoneCallImg) as ImageView
        selectTelTv = findViewById<View>(R.id.selectTelTv) as TextView
        introLin = findViewById<View>(R.id.introLin) as LinearLayout
        educationTv = findViewById<View>(R.id.educationTv) as TextView
        peopleCountTv = findViewById<View>(R.id.peopleCountTv) as TextView
        wagesTv = findViewById<View>(R.id.wagesTv) as TextView
        sendTimeTv = findViewById<View>(R.id.sendTimeTv) as TextView
    }

    private fun initData() {
        photoBuilder = DisplayImageOptions.Builder()
        photoBuilder!!.cacheOnDisk(true)
        photoBuilder!!.displayer(RoundedBitmapDisplayer(200))
        if (intent.extras != null) {
            // An absent "demandBean" extra yields null, which the next check replaces; a value of
            // any other type throws ClassCastException.
            bean = intent.extras!!["demandBean"] as MyDemandBean?
        }
        if (bean == null) {
            // An empty bean still lets updateView run, and its id is what both request maps
            // receive.
            bean = MyDemandBean()
        }
        updateView()

        // An existing map is cleared rather than replaced, so the instance getMap returns stays
        // the same and holds only the keys set below.
        if (supplyMap == null) {
            supplyMap = HashMap()
        } else {
            supplyMap!!.clear()
        }
        supplyMap!!["id"] = SharedPreFerencesTools.getUserId()
        supplyMap!!["recruit_id"] = if (bean == null) 0 else bean!!.id
        // "gain" is neither "add" nor "edit", so a successful reply takes the refresh branch in
        // SupplyMy.onFinish instead of closing the screen.
        supplyMap!!["dotype"] = "gain"
        if (vipSelectMap == null) {
            vipSelectMap = HashMap()
        } else {
            vipSelectMap!!.clear()
        }
        vipSelectMap!!["supply_id"] = if (bean == null) 0 else bean!!.id
        vipSelectMap!!["is_recharge"] = 1
        vipSelectMap!!["id"] = SharedPreFerencesTools.getUserId()

        // 详情接口
        ZLApplication.getInstance().addCommand("recruit_job_add", RecruitJobAddCommand(SupplyMy()))
        // Runs the command registered just above under the same key; its result comes back through
        // SupplyMy.onFinish.
        ZLApplication.getInstance().doCommand("recruit_job_add")
        // Only registered here, with parameters taken from vipSelectMap and the result sent to
        // VipSelectSupply.
        ZLApplication.getInstance().addCommand("vip_select_supply", VipSelectSupplyCommand(VipSelectSupply()))
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        phoneCallImg!!.setOnClickListener(Click())
        selectTelTv!!.setOnClickListener(Click())
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@HrRecruitDetailActivity, v)
            // A user id of 0 sends every tap except back to LoginActivity, and the tap does
            // nothing else.
            if (v.id != R.id.backBtn && SharedPreFerencesTools.getUserId() == 0) {
                val intent = Intent().setClass(this@HrRecruitDetailActivity, LoginActivity::class.java)
                startActivity(intent)
                return
            }

            when (v.id) {
                R.id.backBtn -> finish()
                R.id.phoneCallImg -> {
                    // The phone icon only shows or hides the number text; dialing happens when
                    // that text is tapped.
                    if (selectTelTv!!.visibility == View.VISIBLE) {
                        selectTelTv!!.visibility = View.GONE
                    } else {
                        selectTelTv!!.visibility = View.VISIBLE
                    }
                }
                R.id.selectTelTv -> {
                    // 选择查看电话
                    val phoneNO = (if (phoneCallImg!!.tag == null) "" else phoneCallImg!!.tag) as String
                    if (!TextUtils.isEmpty(phoneNO)) {
                        // ACTION_CALL dials at once with no confirmation step, which on Android
                        // needs the CALL_PHONE permission; without it the permission is asked
                        // for and the call waits for the next tap.
                        val phoneintent = Intent(
                                "android.intent.action.CALL", Uri
                                .parse("tel:$phoneNO"))
                        PermissionUtils.checkAndRequestMorePermissions(this@HrRecruitDetailActivity, PERMISSION_CALL, REQUEST_CALL) { this@HrRecruitDetailActivity.startActivity(phoneintent) }
                    } else {
                        // Reached when the stored mobile is empty or the tag was never set.
                        Toast.makeText(this@HrRecruitDetailActivity, "此商家还未添加联系方式", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    // 更新View
    private fun updateView() {
        // Text fields whose value is "" or the literal string "null" fall back to a placeholder.
        // For example, a company_name of "null" shows the prefix plus the placeholder. Fields
        // without that check, such as educationName, are shown exactly as stored.
        if (bean != null) {
            // 头像
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + bean!!.avatar, photoImg!!, photoBuilder!!.build())
            // 标题
            detailTitleTv!!.text = bean!!.title
            // 发布公司
            companyNameTv!!.text = "招聘单位: " + if (bean!!.company_name != "") {if (bean!!.company_name != "null") bean!!.company_name else "暂无"} else {"暂无"}
            // 所在地
            locationTv!!.text = "项目所在地: " + if (bean!!.areaName != "") {if (bean!!.areaName != "null") bean!!.areaName else "暂无"} else {"暂无"}
            // 学历要求
            educationTv!!.text = "学历要求: " + bean!!.educationName
            // 招聘类型
            recruitTypeTv!!.text = "招聘类型: " + bean!!.cateName
            // 招聘人数
            peopleCountTv!!.text = "招聘人数: " + if (bean!!.peopleCount != "null") {if (bean!!.peopleCount != "") bean!!.peopleCount else "暂无"} else {"暂无"}
            // 福利要求
            wagesTv!!.text = "福利要求: " + if (bean!!.benefitName != "") {if (bean!!.benefitName != "null") bean!!.benefitName else "暂无"} else {"暂无"}
            // 结算方式
            payTypeTv!!.text = "结算方式: 点工"
            // The settlement text is set but the view is always hidden.
            payTypeTv!!.visibility = View.GONE
            // 工资待遇
            salaryTv!!.text = "工资待遇: " + bean!!.wagesName
            // 失效时间
            faileTimeTv!!.text = "失效时间: " + bean!!.valueTimeName
            // 联系人
            workTimeTv!!.text = "联系人: " + bean!!.contact
            // This view is reused to show the contact person and is forced visible on each render.
            workTimeTv!!.visibility = View.VISIBLE
            // 工作地点
            workPlaceTv!!.text = "工作地点: " + bean!!.address
            // 发布时间
            sendTimeTv!!.text = "发布时间: " +DateUtil.LongToString ( bean!!.update_time, "yyyy-MM-dd")
            // 有效时间
            addressTv!!.text = "有 效 期: " + bean!!.valueTimeName


            // 具体要求
            requireTv!!.text = "具体要求: " + if (bean!!.desc != "") {if (bean!!.desc != "null") bean!!.desc else "暂无"} else {"暂无"}
            // 详细描述
            descTv!!.text = bean!!.intro
            // descTv gets its text on every render, but its section is shown only when intro is
            // neither empty nor the literal "null".
            if (bean!!.intro != "" && bean!!.intro != "null") {
                introLin!!.visibility = View.VISIBLE
            } else {
                introLin!!.visibility = View.GONE
            }
            // The mobile is stored both as the icon's tag, which the click handler dials, and as
            // the text whose visibility the icon toggles.
            phoneCallImg!!.tag = bean!!.mobile
            selectTelTv!!.text = bean!!.mobile
        }
    }

    /**
     * 查看详情接口的处理
     */
    private inner class SupplyMy : RecruitJobAddCore {
        override fun onStart(reqMap: Map<String, Any>) {}

        /**
         * Returns the live map, so the command sends whatever initData last put in it.
         */
        override fun getMap(): Map<String, Any>? {
            return supplyMap
        }

        /**
         * Only code 1 counts as success. On success, a dotype of "add" or "edit" closes the screen
         * with the server message, and any other dotype replaces the bean and re-renders. Any
         * other code only shows the server message.
         */
        override fun onFinish(code: Int, message: String, jobBean: MyDemandBean) {
            this@HrRecruitDetailActivity.dismissLoadingDialog()
            if (code == 1) {
                if (MapUtil.getString(supplyMap!!, "dotype") == "add"
                        || MapUtil.getString(supplyMap!!, "dotype") == "edit") {
                    // finish only schedules the activity's destruction, so the toast below can
                    // still use it as its context.
                    this@HrRecruitDetailActivity.finish()
                    ToastView.ToastShow(this@HrRecruitDetailActivity, message, Toast.LENGTH_SHORT)
                } else {
                    this@HrRecruitDetailActivity.bean = jobBean
                    updateView()
                }
            } else {
                ToastView.ToastShow(this@HrRecruitDetailActivity, message, Toast.LENGTH_SHORT)
            }
        }

        /**
         * On failure only the loading dialog is closed, and the screen keeps showing the bean
         * taken from the intent.
         */
        override fun onError(e: Exception) {
            this@HrRecruitDetailActivity.dismissLoadingDialog()
        }
    }

    /**
     * 查看电话的回调
     */
    private inner class VipSelectSupply : VipSelectSupplyCore {

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun getMap(): Map<String, Any>? {
            return vipSelectMap
        }

        /**
         * A success code reveals the phone number text; any other code shows the server's message
         * instead.
         */
        override fun onFinish(code: Int, message: String) {
            this@HrRecruitDetailActivity.dismissLoadingDialog()
            if (code == 1) {
                selectTelTv!!.visibility = View.VISIBLE
            }else{
                ToastView.ToastShow(this@HrRecruitDetailActivity,message,Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            this@HrRecruitDetailActivity.dismissLoadingDialog()
            // A duration of 0 is the value of Toast.LENGTH_SHORT.
            ToastView.ToastShow(this@HrRecruitDetailActivity, "获取信息失败,请稍后重试", 0)
        }
    }

    /**
     * Builds a dialog from ReviewDialog with the dialog_buy_vip_tip text; its ok button opens
     * VipActivity and then dismisses the dialog.
     */
    private fun showTipDialog() {
        val goDialog = ReviewDialog.getGoDialog(this, resources
                .getString(R.string.dialog_buy_vip_tip))
        // The dialog layout must contain a Button with id ok, or this cast throws.
        val okBtn = goDialog.findViewById<View>(R.id.ok) as Button
        okBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent().setClass(this@HrRecruitDetailActivity, VipActivity::class.java)
                startActivity(intent)
                goDialog.dismiss()
            }
        })
        goDialog.show()
    }

}
