package com.vallerix.proj.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.vallerix.proj.R
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bean.ResumeBean

class JobResumePerfectActivity : BaseActivity() {
    /**
     * All view fields stay null until initView assigns them, so any "!!" on them before that
     * throws.
     */
    private var title: TextView? =null
    private var backBtn: Button? =null
    private var submmitBtn: Button? =null
    private var nameEdt: EditText? =null
    /**
     * These fields are typed TextView, not EditText. Since EditText extends TextView, the cast in
     * initView accepts either widget for these ids.
     */
    private var birthdayEdt: TextView? =null
    private var schoolEdt: TextView? =null
    private var jobYearEdt: TextView? =null
    private var nativePlaceEdt: TextView? =null
    private var peopleCountEdt: TextView? =null
    private var phoneEdt: EditText? =null
    private var emailEdt: EditText? =null
    private var nationEdt:EditText? =null
    private var qualificationEdt: TextView? =null
    private var wagesEdt: TextView? =null
    private var jobAddressEdt: TextView? =null
    private var zhuanEdt: TextView? =null
    private var belongAreaEdt: TextView? =null
    private var applyJobDeclarationEdt: EditText? =null
    private var addImgLin: LinearLayout? =null
    private var jobTypeTv: TextView? =null
    private var workTypeLin: LinearLayout? =null
    /**
     * These are CheckBox widgets, not RadioButtons in a RadioGroup. Checking one never unchecks
     * the other, so keeping them exclusive is up to the code.
     */
    private var radioBtn1: CheckBox? =null
    private var radioBtn2: CheckBox? =null
    private var workType1Btn:CheckBox?=null
    private var workType2Btn:CheckBox?=null
    private var nativeRel: RelativeLayout? =null
    private var birthdayRel: RelativeLayout? =null
    private var schoolRel: RelativeLayout? =null
    private var jobyearRel: RelativeLayout? =null
    private var qualificationRel: RelativeLayout? =null
    private var zhuanRel: RelativeLayout? =null
    private var wagesRel: RelativeLayout? =null
    private var jobAddressRel: RelativeLayout? =null
    private var peopleCountRel: RelativeLayout? =null
    private var check1Lin: LinearLayout? =null
    private var check2Lin: LinearLayout? =null
    private var checkTypeLin: LinearLayout? =null
    private var checkType2Lin: LinearLayout? =null
    private var areaLineImg: ImageView? =null
    private var beongAreaLineImg: ImageView? =null
    private var jobAddressLineImg: ImageView? =null
    private var peopleCountLineImg: ImageView? =null
    private var qualificationLineImg: ImageView? =null
    private var workTypeLineImg: ImageView? =null
    private var wagesLineImg: ImageView? =null
    private var zhuanLineImg: ImageView? =null
    private var belongAreaRel: RelativeLayout? = null
    private var jobTypeRel: RelativeLayout? =null
    private var rBean: ResumeBean? =null
    private var builder: DisplayImageOptions.Builder? =null
    /**
     * Stays 0 until something assigns it, so any size derived from it before then is 0.
     */
    private var screenWidth:Int=0
    private var fileList: MutableList<FileBean>? =null
    private var areaList: MutableList<AreaBean>? =null
    private var categoryList: MutableList<CategoryBean>? =null
    private var opList: List<String>? =null
    private var qualificationList: MutableList<DictBean>? =null
    private var wagesList: MutableList<DictBean>? =null
    private var zhuanList: MutableList<DictBean>? =null
    private var jobYearList: MutableList<DictBean>? =null
    private var peopleCountList: MutableList<DictBean>? =null
    private var schoolList: MutableList<DictBean>? =null
    private var idTypeMap: MutableMap<String, Any>? =null
    private var jobTypeMap: MutableMap<String, Any>? =null
    /**
     * Starts at 0; no value is read from the Intent in onCreate, so it is 0 until assigned later.
     */
    private var type: Int=0
    private var resumeMap: MutableMap<String, Any>? =null
    private var picMap: MutableMap<String, Any>? =null
    private var picDelMap: MutableMap<String, Any>? =null
    /**
     * The order matters: initView binds every view field, so it must follow setContentView, and
     * initData and initMonitor run only after the fields are set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_resume_perfect)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        // Each "as" cast is non-nullable, so it throws if the id is missing from
        // activity_job_resume_perfect or names a different widget type. The layout must hold every
        // id bound below with a matching type.
        title = findViewById(R.id.title) as TextView
        title!!.setText("")
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        submmitBtn = findViewById(R.id.submmitBtn) as Button
        addImgLin = findViewById(R.id.addImgLin) as LinearLayout
        nameEdt = findViewById(R.id.nameEdt) as EditText
        birthdayEdt = findViewById(R.id.birthdayEdt) as TextView
        schoolEdt = findViewById(R.id.schoolEdt) as TextView
        jobYearEdt = findViewById(R.id.jobYearEdt) as TextView
        nativePlaceEdt = findViewById(R.id.nativePlaceEdt) as TextView
        phoneEdt = findViewById(R.id.phoneEdt) as EditText
        emailEdt = findViewById(R.id.emailEdt) as EditText
        jobTypeTv = findViewById(R.id.jobTypeTv) as TextView
        jobTypeRel = findViewById(R.id.jobTypeRel) as RelativeLayout
        applyJobDeclarationEdt = findViewById(R.id.applyJobDeclarationEdt) as EditText
        nativeRel = findViewById(R.id.nativeRel) as RelativeLayout
        // Only the row is hidden; nativePlaceEdt is still bound, so code that reads or writes it
        // keeps working while it is off screen.
        nativeRel!!.visibility = View.GONE
        birthdayRel = findViewById(R.id.birthdayRel) as RelativeLayout
        beongAreaLineImg = findViewById(R.id.beongAreaLineImg) as ImageView
        schoolRel = findViewById(R.id.schoolRel) as RelativeLayout
        jobyearRel = findViewById(R.id.jobyearRel) as RelativeLayout
        radioBtn1 = findViewById(R.id.radioBtn1) as CheckBox
        radioBtn2 = findViewById(R.id.radioBtn2) as CheckBox
        check1Lin = findViewById(R.id.check1Lin) as LinearLayout
        check2Lin = findViewById(R.id.check2Lin) as LinearLayout
        workTypeLin = findViewById(R.id.workTypeLin) as LinearLayout
        checkTypeLin = findViewById(R.id.checkTypeLin) as LinearLayout
        checkType2Lin = findViewById(R.id.checkType2Lin) as LinearLayout
        workType1Btn = findViewById(R.id.workType1Btn) as CheckBox
        workType2Btn = findViewById(R.id.workType2Btn) as CheckBox
        workTypeLineImg = findViewById(R.id.workTypeLineImg) as ImageView
        qualificationLineImg = findViewById(R.id.qualificationLineImg) as ImageView
        qualificationRel = findViewById(R.id.qualificationRel) as RelativeLayout
        qualificationEdt = findViewById(R.id.qualificationEdt) as TextView
        zhuanLineImg = findViewById(R.id.zhuanLineImg) as ImageView
        zhuanRel = findViewById(R.id.zhuanRel) as RelativeLayout
        zhuanEdt = findViewById(R.id.zhuanEdt) as TextView
        wagesLineImg = findViewById(R.id.wagesLineImg) as ImageView
        wagesRel = findViewById(R.id.wagesRel) as RelativeLayout
        wagesEdt = findViewById(R.id.wagesEdt) as TextView
        areaLineImg = findViewById(R.id.areaLineImg) as ImageView
        jobAddressLineImg = findViewById(R.id.jobAddressLineImg) as ImageView
        jobAddressRel = findViewById(R.id.jobAddressRel) as RelativeLayout
        jobAddressEdt = findViewById(R.id.jobAddressEdt) as TextView
        peopleCountLineImg = findViewById(R.id.peopleCountLineImg) as ImageView
        peopleCountRel = findViewById(R.id.peopleCountRel) as RelativeLayout
        peopleCountEdt = findViewById(R.id.peopleCountEdt) as TextView
        nationEdt = findViewById(R.id.nationEdt) as EditText
        belongAreaRel = findViewById(R.id.belongAreaRel) as RelativeLayout
        belongAreaEdt = findViewById(R.id.belongAreaEdt) as TextView
    }
}
