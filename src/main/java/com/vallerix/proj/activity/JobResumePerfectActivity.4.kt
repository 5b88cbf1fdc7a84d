package com.vallerix.proj.activity

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bll.command.detail.MyIdTypeCommand
import com.vallerix.proj.bll.command.detail.MyResumeCommand
import com.vallerix.proj.bll.command.detail.WorkStylePicAddCommand
import com.vallerix.proj.bll.command.detail.WorkStylePicDelCommand
import com.vallerix.proj.bll.core.MyIdTypeCore
import com.vallerix.proj.bll.core.WorkStylePicAddCore
import com.vallerix.proj.bll.core.WorkStylePicDelCore
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBDictInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.SharedPreFerencesTools

class JobResumePerfectActivity : BaseActivity() {

    private var type: Int = 0
    private var screenWidth: Int = 0
    private var backBtn: Button? = null
    private var submmitBtn: Button? = null
    private var workType1Btn: CheckBox? = null
    private var workType2Btn: CheckBox? = null
    private var checkTypeLin: LinearLayout? = null
    private var checkType2Lin: LinearLayout? = null
    private var check1Lin: LinearLayout? = null
    private var check2Lin: LinearLayout? = null
    private var radioBtn1: CheckBox? = null
    private var radioBtn2: CheckBox? = null
    private var jobTypeRel: RelativeLayout? = null
    private var zhuanRel: RelativeLayout? = null
    private var nativeRel: RelativeLayout? = null
    private var birthdayRel: RelativeLayout? = null
    private var schoolRel: RelativeLayout? = null
    private var jobyearRel: RelativeLayout? = null
    private var jobAddressRel: RelativeLayout? = null
    private var wagesRel: RelativeLayout? = null
    private var qualificationRel: RelativeLayout? = null
    private var peopleCountRel: RelativeLayout? = null
    private var belongAreaRel: RelativeLayout? = null
    private var jobTypeMap: MutableMap<String, Any>? = null
    private var zhuanList: List<DictBean>? = null
    private var schoolList: List<DictBean>? = null
    private var peopleCountList: List<DictBean>? = null
    private var qualificationList: List<DictBean>? = null
    private var wagesList: List<DictBean>? = null
    private var jobYearList: List<DictBean>? = null
    private var areaList: List<AreaBean>? = null
    private var categoryList: List<CategoryBean>? = null
    private var schoolEdt: TextView? = null
    private var jobYearEdt: TextView? = null
    private var phoneEdt: EditText? = null
    private var fileList: MutableList<FileBean>? = null
    private var builder: DisplayImageOptions.Builder? = null
    private var idTypeMap: MutableMap<String, Any>? = null
    private var resumeMap: MutableMap<String, Any>? = null

    private fun initData() {
        screenWidth = windowManager.defaultDisplay.width
        fileList = ArrayList()
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
        builder!!.displayer(RoundedBitmapDisplayer(10))// 设置成圆角图片
        setImgData()
        areaList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")
        categoryList = SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='简历分类'")
        schoolList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='学历要求'")
        jobYearList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='工作年限'")
        peopleCountList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='队伍人数'")
        zhuanList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='专业类型'")
        qualificationList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='队伍资质'")
        wagesList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='工资待遇'")

        // A null or empty list shows blank text with tag 0. Otherwise the first entry's name and
        // id become the preselected value.
        if (schoolList == null || schoolList!!.size == 0) {
            schoolEdt!!.text = ""
            schoolEdt!!.tag = 0
        } else {
            schoolEdt!!.text = schoolList!![0].name
            schoolEdt!!.tag = schoolList!![0].id
        }
        if (jobYearList == null || jobYearList!!.size == 0) {
            jobYearEdt!!.text = ""
            jobYearEdt!!.tag = 0
        } else {
            jobYearEdt!!.text = jobYearList!![0].name
            jobYearEdt!!.tag = jobYearList!![0].id
        }
        phoneEdt!!.setText(SharedPreFerencesTools.getPhoneNo())

        // Without extras, type stays 0. getInt also gives 0 when "jobType" is missing, so cate_id
        // and id_type then go out as 0.
        if (intent.extras != null) {
            type = intent.extras!!.getInt("jobType")
        }
        setTypeTitle()
        // The map is reused and cleared rather than replaced, so a second initData call drops
        // stale keys. The IdType getter still returns whatever map the field holds at that moment.
        if (jobTypeMap == null) {
            jobTypeMap = HashMap()
        } else {
            jobTypeMap!!.clear()
        }
        jobTypeMap!!["cate_id"] = type

        if (idTypeMap == null) {
            idTypeMap = HashMap()
        } else {
            idTypeMap!!.clear()
        }
        idTypeMap!!["id"] = SharedPreFerencesTools.getUserId()
        idTypeMap!!["id_type"] = type

        // Each command name must be registered before doCommand can run it. "my_resume" is
        // executed only after its registration and after resumeMap is filled.
        ZLApplication.getInstance().addCommand("my_id_type", MyIdTypeCommand(IdType()))
        ZLApplication.getInstance().addCommand("my_resume", MyResumeCommand(MyResume()))
        ZLApplication.getInstance().addCommand("work_style_pic_add", WorkStylePicAddCommand(WorkStylePicAdd()))
        ZLApplication.getInstance().addCommand("work_style_pic_del", WorkStylePicDelCommand(PicDel()))

        if (resumeMap == null) {
            resumeMap = HashMap()
        } else {
            resumeMap!!.clear()
        }
        resumeMap!!["id"] = SharedPreFerencesTools.getUserId()
        // "gain" is the dotype sent with this first request, made once the dictionary lists and
        // defaults above are set.
        resumeMap!!["dotype"] = "gain"
        ZLApplication.getInstance().doCommand("my_resume")
    }

    private fun initMonitor() {
        // Every view gets its own Click instance, so Click cannot share state between views
        // through its fields.
        backBtn!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
        jobTypeRel!!.setOnClickListener(Click())
        nativeRel!!.setOnClickListener(Click())
        birthdayRel!!.setOnClickListener(Click())
        schoolRel!!.setOnClickListener(Click())
        jobyearRel!!.setOnClickListener(Click())
        check1Lin!!.setOnClickListener(Click())
        check2Lin!!.setOnClickListener(Click())
        checkTypeLin!!.setOnClickListener(Click())
        checkType2Lin!!.setOnClickListener(Click())
        jobAddressRel!!.setOnClickListener(Click())
        zhuanRel!!.setOnClickListener(Click())
        wagesRel!!.setOnClickListener(Click())
        qualificationRel!!.setOnClickListener(Click())
        peopleCountRel!!.setOnClickListener(Click())
        belongAreaRel!!.setOnClickListener(Click())
        radioBtn1!!.setOnCheckedChangeListener { buttonView, isChecked ->
                Logger.i("Litest", "我是男生")
                // Setting the partner box fires its listener, which writes this box's current
                // value back. CompoundButton only notifies on an actual change, so the chain stops
                // there. Unchecking one box checks the other, so after any user change exactly one
                // of the pair stays checked.
                radioBtn2!!.isChecked = !isChecked
                // Restates this box's own value so both boxes agree once the partner's listener
                // has run.
                radioBtn1!!.isChecked = isChecked
        }
        radioBtn2!!.setOnCheckedChangeListener { buttonView, isChecked ->
                Logger.i("Litest", "我是女生")
                radioBtn1!!.isChecked = !isChecked
                radioBtn2!!.isChecked = isChecked
        }
        // The same mutual exclusion as the gender pair. Switching either box always leaves the
        // other in the opposite state.
        workType1Btn!!.setOnCheckedChangeListener { buttonView, isChecked ->
                workType1Btn!!.isChecked = isChecked
                workType2Btn!!.isChecked = !isChecked
        }
        workType2Btn!!.setOnCheckedChangeListener { buttonView, isChecked ->
                workType2Btn!!.isChecked = isChecked
                workType1Btn!!.isChecked = !isChecked
        }
    }

    /**
     * Hands idTypeMap to the core by reference, so later edits to the field's map show up in the
     * request. All callbacks are empty, so errors and results are dropped.
     */
    private inner class IdType : MyIdTypeCore {
        override val map: MutableMap<String, Any>?
            get() = idTypeMap

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun onError(e: Exception) {}

        override fun onFinish(code: Int, message: String) {}
    }

    private inner class WorkStylePicAdd : WorkStylePicAddCore {

        /**
         * Reads picMap on each access, so the core sees the field's current value, including null.
         */
        override val map: MutableMap<String, Any>?
            get() = picMap

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun onError(e: Exception) {}

        override fun onFinish(code: Int, message: String) {}
    }

    private inner class PicDel : WorkStylePicDelCore {

        /**
         * Reads picDelMap on each access, like the WorkStylePicAdd getter.
         */
        override val map: MutableMap<String, Any>?
            get() = picDelMap

        override fun onStart(reqMap: Map<String, Any>) {}

        override fun onError(e: Exception) {}

        override fun onFinish(code: Int, message: String) {}
    }
}
