package com.vallerix.proj.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.PublicTools.Animshake
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView.ToastShow
import java.util.HashMap

/**
 * Form for creating or editing a job resume. Which extra fields are required depends on type, and
 * picker results are kept in view tags rather than in view text.
 */
class JobResumePerfectActivity : BaseActivity() {

    private var applyJobDeclarationEdt: EditText? = null
    private var backBtn: Button? = null
    private var belongAreaRel: RelativeLayout? = null
    private var wagesRel: RelativeLayout? = null
    private var belongAreaEdt: TextView? = null
    private var wagesEdt: TextView? = null
    private var title: TextView? = null
    private var nameEdt: EditText? = null
    private var birthdayEdt: TextView? = null
    private var birthdayRel: RelativeLayout? = null
    private var check1Lin: LinearLayout? = null
    private var check2Lin: LinearLayout? = null
    private var checkType2Lin: LinearLayout? = null
    private var checkTypeLin: LinearLayout? = null
    private var emailEdt: EditText? = null
    private var jobAddressEdt: TextView? = null
    private var jobAddressRel: RelativeLayout? = null
    private var jobTypeRel: RelativeLayout? = null
    private var jobTypeTv: TextView? = null
    private var jobYearEdt: TextView? = null
    private var jobyearRel: RelativeLayout? = null
    private var nationEdt: EditText? = null
    private var nativePlaceEdt: TextView? = null
    private var nativeRel: RelativeLayout? = null
    private var peopleCountEdt: TextView? = null
    private var peopleCountRel: RelativeLayout? = null
    private var phoneEdt: EditText? = null
    private var qualificationEdt: TextView? = null
    private var qualificationRel: RelativeLayout? = null
    private var radioBtn1: CheckBox? = null
    private var radioBtn2: CheckBox? = null
    private var schoolEdt: TextView? = null
    private var schoolRel: RelativeLayout? = null
    private var submmitBtn: Button? = null
    private var workType1Btn: CheckBox? = null
    private var workType2Btn: CheckBox? = null
    private var zhuanEdt: TextView? = null
    private var zhuanRel: RelativeLayout? = null

    /**
     * Chooses the extra required fields: 1 needs wages, 2 needs wages and area, 3 needs
     * qualification, people count and specialty. Any other value adds no extra checks.
     */
    private var type: Int = 0
    /**
     * When null, or when its id is 0, submitting creates a new resume instead of editing one.
     */
    private var rBean: ResumeBean? = null
    /**
     * Must hold at least one entry before submitting.
     */
    private var fileList: List<FileBean>? = null
    private var picMap: MutableMap<String, Any>? = null
    private var resumeMap: MutableMap<String, Any>? = null
    /**
     * Shared handler for every clickable view on the form. The soft keyboard is closed first on
     * any click.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@JobResumePerfectActivity, v)
            when (v.id) {
                R.id.submmitBtn -> {
                    // The trim predicate drops spaces and all control characters from both ends.
                    val nameStr = nameEdt!!.text.toString().trim { it <= ' ' }
                    val birthdayStr = birthdayEdt!!.text.toString().trim { it <= ' ' }
                    val schoolStr = schoolEdt!!.text.toString().trim { it <= ' ' }
                    val jobYearStr = jobYearEdt!!.text.toString().trim { it <= ' ' }
                    val nativePlaceStr = nativePlaceEdt!!.text.toString().trim { it <= ' ' }
                    val phoneStr = phoneEdt!!.text.toString().trim { it <= ' ' }
                    val emailStr = emailEdt!!.text.toString().trim { it <= ' ' }
                    val jobTypeStr = jobTypeTv!!.text.toString().trim { it <= ' ' }
                    val applyJobDeclarationStr = applyJobDeclarationEdt!!.text.toString().trim { it <= ' ' }
                    // Checks run in order and stop at the first failure, so only one error shows
                    // at a time. Birthday, work years, native place, email and declaration may be
                    // empty.
                    if (TextUtils.isEmpty(nameStr)) {
                        ToastShow(this@JobResumePerfectActivity, "姓名不能为空", 0)
                        Animshake(nameEdt)
                        return
                    } else if (TextUtils.isEmpty(schoolStr)) {
                        ToastShow(this@JobResumePerfectActivity, "最高学历不能为空", 0)
                        Animshake(schoolEdt)
                        return
                    } else if (TextUtils.isEmpty(phoneStr)) {
                        ToastShow(this@JobResumePerfectActivity, "电话不能为空", 0)
                        Animshake(phoneEdt)
                        return
                    } else if (TextUtils.isEmpty(nationEdt!!.text.toString().trim { it <= ' ' })) {
                        ToastShow(this@JobResumePerfectActivity, "民族不能为空", 0)
                        Animshake(nationEdt)
                        return;
                    } else if (fileList == null || fileList!!.size == 0) {
                        ToastShow(this@JobResumePerfectActivity, "工作风采图片不能为空", 0)
                        return
                    } else if (jobTypeTv!!.getTag() == null) {
                        ToastShow(this@JobResumePerfectActivity, "工作类别不能为空", 0)
                        Animshake(jobTypeRel)
                        return
                    } else if (type == 1) {
                        if (wagesEdt!!.getTag() == null) {
                            ToastShow(this@JobResumePerfectActivity, "薪资要求不能为空", 0)
                            Animshake(wagesRel)
                            return
                        }
                    } else if (type == 2) {
                        if (wagesEdt!!.getTag() == null) {
                            ToastShow(this@JobResumePerfectActivity, "薪资要求不能为空", 0)
                            Animshake(wagesRel)
                            return
                        } else if (belongAreaEdt!!.getTag() == null) {
                            ToastShow(this@JobResumePerfectActivity, "请选择所在地区", 0)
                            Animshake(belongAreaRel)
                            return
                        }
                    } else if (type == 3) {
                        if (qualificationEdt!!.getTag() == null) {
                            ToastShow(this@JobResumePerfectActivity, "队伍资质不能为空", 0)
                            Animshake(qualificationRel)
                            return
                        } else if (peopleCountEdt!!.getTag() == null) {
                            ToastShow(this@JobResumePerfectActivity, "队伍人数不能为空", 0)
                            Animshake(peopleCountRel)
                            return
                        } else if (zhuanEdt!!.getTag() == null) {
                            ToastShow(this@JobResumePerfectActivity, "专业类型不能为空", 0)
                            Animshake(zhuanRel)
                            return
                        }
                    }
                    // The map is reused across submits, so it is cleared to stop keys from an
                    // earlier attempt carrying over.
                    if (resumeMap == null) {
                        resumeMap = HashMap()
                    } else {
                        resumeMap!!.clear()
                    }
                    // The loading dialog appears only after validation has passed.
                    showLoadingDialog(resources.getString(R.string.sub_data_tip))
                    resumeMap!!["id"] = SharedPreFerencesTools.getUserId()
                    // An id of 0 marks a new resume, so dotype becomes "add" instead of "edit".
                    val rId = if (rBean == null) 0 else rBean!!.id

                    resumeMap!!["dotype"] = if (rId == 0) "add" else "edit"
                    resumeMap!!["name"] = nameStr
                    resumeMap!!["id_type"] = type
                    // The first checkbox sends 0 and anything else sends 1.
                    resumeMap!!["sex"] = if (radioBtn1!!.isChecked) 0 else 1 // 性别
                    resumeMap!!["birthday"] = birthdayStr
                    // An unset picker is sent as 0.
                    resumeMap!!["education"] = schoolEdt?.tag ?: 0 // 学历
                    resumeMap!!["job_year"] = jobYearEdt?.tag ?: 0 //工作年龄

                    resumeMap!!["home"] = nativePlaceStr //籍贯
                    resumeMap!!["mobile"] = phoneStr //手机号
                    resumeMap!!["email"] = emailStr //邮箱
                    resumeMap!!["cate_id"] = jobTypeTv?.tag ?: 0
                    resumeMap!!["desc"] = applyJobDeclarationStr
                    resumeMap!!["resume_id"] = rId //简历id

                    resumeMap!!["area"] = belongAreaEdt?.tag ?: 0 // 所属地区
                    // Ethnicity is read again here because it was never stored in a local.
                    resumeMap!!["zu"] =
                        nationEdt!!.getText().toString().trim { it <= ' ' }
                    // These tags are cast to Int, so the pickers must store Int values in them.
                    resumeMap!!["zhuan_type"] =
                        if (zhuanEdt!!.getTag() == null) 0 else zhuanEdt!!.getTag() as Int // 专业类型
                    resumeMap!!["peo_count"] =
                        if (peopleCountEdt!!.getTag() == null) 0 else peopleCountEdt!!
                            .getTag() as Int // 队伍人数
                    resumeMap!!["dui_type"] =
                        if (qualificationEdt!!.getTag() == null) 0 else qualificationEdt!!
                            .getTag() as Int // 队伍资质
                    // The first work type sends 1, and any other state sends 2.
                    resumeMap!!["she_type"] = if (workType1Btn!!.isChecked) 1 else 2
                    resumeMap!!["wages"] =
                        if (wagesEdt!!.getTag() == null) 0 else wagesEdt!!.getTag() as Int // 薪资
                    resumeMap!!["to_area"] =
                        if (jobAddressEdt!!.getTag() == null) 0 else jobAddressEdt!!.getTag() //工作地点
                    if (picMap == null) {
                        picMap = HashMap()
                    } else {
                        picMap!!.clear()
                    }
                    // Keys are numbered by list position. For example, three files give
                    // image_url0, image_url1 and image_url2.
                    if (fileList != null && fileList!!.size != 0) {
                        picMap!!["id"] = SharedPreFerencesTools.getUserId()
                        for (i in fileList!!.indices) {
                            picMap!!["image_url$i"] = fileList!![i].file!!
                        }
                        // The picture command is issued before the resume command. Both maps are
                        // fully built before either command is issued.
                        ZLApplication.getInstance().doCommand("work_style_pic_add")
                    }
                    Logger.e("Litest", "提交的数据位   $resumeMap")
                    ZLApplication.getInstance().doCommand("my_resume")
                }

                R.id.backBtn -> finish()
                // Each picker uses its own request code so its result can be told apart from the
                // others.
                R.id.jobAddressRel -> {
                    val intent = Intent().setClass(
                        this@JobResumePerfectActivity, AreaListActivity::class.java
                    )
                    // Area type 1 is used for the work location and the belonging area. Native
                    // place uses type 2.
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, 1003)
                }
                // The two checkboxes work as a radio pair. Selecting one always clears the other.
                R.id.check1Lin -> {
                    radioBtn1!!.isChecked = true
                    radioBtn2!!.isChecked = false
                }
                R.id.check2Lin -> {
                    radioBtn2!!.isChecked = true
                    radioBtn1!!.isChecked = false
                }
                R.id.birthdayRel -> dateSelect()
                R.id.schoolRel -> showSchoolDialog()
                R.id.jobyearRel -> showJobYearDialog()
                R.id.belongAreaRel -> {
                    val intent7 = Intent().setClass(
                        this@JobResumePerfectActivity, AreaListActivity::class.java
                    )
                    intent7.putExtra("type", 1)
                    startActivityForResult(intent7, 1005)
                }
                R.id.wagesRel -> showWageslog()
                R.id.zhuanRel ->
                    showZhuanDialog()
                R.id.qualificationRel -> //队伍资质
                    showQualificationDialog()
                R.id.peopleCountRel -> showPeopleCountDialog()

                // These two checkboxes form a second pair that decides she_type.
                R.id.checkTypeLin -> {
                    workType1Btn!!.isChecked = true
                    workType2Btn!!.isChecked = false
                }
                R.id.checkType2Lin -> {
                    workType1Btn!!.isChecked = false
                    workType2Btn!!.isChecked = true
                }
                R.id.nativeRel -> {
                    val intent = Intent().setClass(
                        this@JobResumePerfectActivity, AreaListActivity::class.java
                    )
                    intent.putExtra("type", 2)
                    startActivityForResult(intent, 1001)
                }

                R.id.jobTypeRel -> {
                    val intent1 = Intent().setClass(
                        this@JobResumePerfectActivity, CategoryListActivity::class.java
                    )
                    intent1.putExtra("categoryType", "简历分类")
                    // The screen title is passed on as the category name.
                    intent1.putExtra("categoryName", title!!.text)
                    startActivityForResult(intent1, 1002)
                }

                else -> {}
            }
        }
    }
}
