package com.vallerix.proj.activity

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.vallerix.proj.bean.ResumeBean

class JobResumePerfectActivity : BaseActivity() {

    private lateinit var nameEdt: EditText
    private lateinit var phoneEdt: EditText
    private lateinit var zhuanEdt: TextView
    private lateinit var qualificationEdt: TextView
    private lateinit var emailEdt: EditText
    private lateinit var nationEdt: EditText
    private lateinit var jobTypeTv: TextView
    private lateinit var jobAddressEdt: TextView
    private lateinit var applyJobDeclarationEdt: EditText
    private lateinit var nativePlaceEdt: TextView
    private lateinit var belongAreaEdt:TextView
    private lateinit var schoolEdt: TextView
    private lateinit var jobYearEdt: TextView
    private lateinit var wagesEdt: TextView
    private lateinit var peopleCountEdt: TextView
    private lateinit var workType1Btn: CheckBox
    private lateinit var workType2Btn: CheckBox
    private lateinit var birthdayEdt: TextView
    private lateinit var radioBtn1: CheckBox
    private lateinit var radioBtn2: CheckBox

    private lateinit var builder: DisplayImageOptions.Builder


    private var type: Int = 0
    private var opList: MutableList<String>? = null
    private var rBean: ResumeBean? = null

    // Fills the form views from the loaded resume record
    private fun updateView() {
        // The list is rebuilt on every call, before the early return, so it always holds exactly
        // one entry even when no resume is loaded.
        if (opList == null) {
            opList = ArrayList()
        } else {
            opList!!.clear()
        }
        opList!!.add("刪除")


        // A missing record or an id of 0 counts as no saved resume, and the form views keep
        // whatever they already show.
        if (rBean == null || rBean!!.id == 0) {
            return
        }

        type = rBean!!.id_type

        loadImageData()

        setTypeTitle()
        // A sex of 0 checks radioBtn1; any other value checks radioBtn2.
        if (rBean!!.sex == 0) {
            radioBtn1.isChecked = true
        } else {
            radioBtn2.isChecked = true
        }

        nameEdt.setText(rBean!!.name + "")

        birthdayEdt.text = rBean!!.birthday

        // In these pickers the text shows the name and the tag carries the id.
        schoolEdt.text = rBean!!.educationName
        schoolEdt.tag = rBean!!.educationId

        jobYearEdt.text = rBean!!.job_year
        jobYearEdt.tag = rBean!!.jobYearId

        //手机号
        if (rBean!!.mobile != "") {
            phoneEdt.setText(rBean!!.mobile)

        }
        nationEdt.setText(rBean!!.zu)
        emailEdt.setText(rBean!!.email)
        jobTypeTv.text = rBean!!.cateName
        jobTypeTv.tag = rBean!!.cate_id
        jobAddressEdt.text = rBean!!.toAreaName
        jobAddressEdt.tag = rBean!!.toAreaName
        applyJobDeclarationEdt.setText(rBean!!.desc)
        val nativePlace = rBean!!.areaName //户籍所在地
        nativePlaceEdt.text = nativePlace
        nativePlaceEdt.tag = rBean!!.area
        val belongArea = rBean!!.areaName //工作（实际）所在地
        belongAreaEdt.text = belongArea
        belongAreaEdt.tag = rBean!!.area

        wagesEdt.tag = rBean!!.wagesId
        wagesEdt.text = rBean!!.wagesName
        peopleCountEdt.text = rBean!!.peo_count
        peopleCountEdt.tag = rBean!!.peoId
        zhuanEdt.text = rBean!!.zhuan_type
        zhuanEdt.tag = rBean!!.zhuan_type_id
        qualificationEdt.tag = rBean!!.dui_type_id
        qualificationEdt.text = rBean!!.dui_type
        // A she_type of 1 selects workType1Btn and any other value selects workType2Btn. Both
        // boxes are set, so exactly one ends up checked.
        if (rBean!!.she_type == 1) {
            workType1Btn.isChecked = true
            workType2Btn.isChecked = false
        } else {
            workType1Btn.isChecked = false
            workType2Btn.isChecked = true
        }
    }


   }
