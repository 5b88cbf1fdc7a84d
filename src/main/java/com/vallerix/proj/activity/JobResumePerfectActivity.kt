/*
 * Edits the user's resume. onCreate binds the views, loads pick lists from local SQLite tables and
 * seeds several fields with their first entries, then sends a "gain" request through the
 * application's named commands. When that reply succeeds, MyResume stores the record in rBean and
 * updateView fills the form. The Core inner classes pass the shared request maps to their commands
 * through getMap, so each map is filled just before its doCommand call. The type field controls
 * which rows setTypeTitle shows and which extra fields submit checks. Pictures live in fileList
 * and setImgData draws them four to a row with a trailing add cell.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.DictListAdapter
import com.vallerix.proj.adapter.PopupListAdapter
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.bean.ResumeBean
import com.vallerix.proj.bll.command.detail.MyIdTypeCommand
import com.vallerix.proj.bll.command.detail.MyResumeCommand
import com.vallerix.proj.bll.command.detail.WorkStylePicAddCommand
import com.vallerix.proj.bll.command.detail.WorkStylePicDelCommand
import com.vallerix.proj.bll.core.JobTypeCore
import com.vallerix.proj.bll.core.MyIdTypeCore
import com.vallerix.proj.bll.core.MyResumeCore
import com.vallerix.proj.bll.core.WorkStylePicAddCore
import com.vallerix.proj.bll.core.WorkStylePicDelCore
import com.vallerix.proj.call.AddImgCall
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBDictInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.PublicTools.Animshake
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter
import com.vallerix.proj.view.DateTimePickerDialog
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView
import com.vallerix.proj.view.ToastView.ToastShow
import java.io.File
import java.util.HashMap

/**
 * showLoadingDialog, dismissLoadingDialog and initImageView are called unqualified and are not
 * defined here, so they come from BaseActivity's hierarchy.
 */
class JobResumePerfectActivity : BaseActivity() {
    private var title: TextView? =null
    private var backBtn: Button? =null
    private var submmitBtn: Button? =null
    private lateinit var nameEdt: EditText
    /**
     * Each picker-backed field keeps the shown name in its text and the chosen dictionary or area
     * id in its tag. Submit reads the tags for ids and checks some of them for null, so setting
     * the text alone does not count as a selection.
     */
    internal lateinit var birthdayEdt: TextView
    internal lateinit var schoolEdt: TextView
    internal lateinit var jobYearEdt: TextView
    internal lateinit var nativePlaceEdt: TextView
    internal lateinit var peopleCountEdt: TextView
    private lateinit var phoneEdt: EditText
    private lateinit var emailEdt: EditText
    private lateinit var nationEdt: EditText
    internal lateinit var qualificationEdt: TextView
    internal lateinit var wagesEdt: TextView
    private lateinit var jobAddressEdt: TextView
    internal lateinit var zhuanEdt: TextView
    private lateinit var belongAreaEdt: TextView
    private lateinit var applyJobDeclarationEdt: EditText
    private var addImgLin: LinearLayout? =null
    internal lateinit var jobTypeTv: TextView
    private var workTypeLin: LinearLayout? =null
    internal lateinit var radioBtn1: CheckBox
    internal lateinit var radioBtn2: CheckBox
    internal lateinit var workType1Btn: CheckBox
    internal lateinit var workType2Btn: CheckBox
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
    /**
     * Holds the resume returned by the "gain" request. While it is null or its id is 0, updateView
     * fills nothing and submit sends dotype "add" instead of "edit".
     */
    internal var rBean: ResumeBean? =null
    /**
     * Image options shared by both grid builders. initData enables disk caching and rounded
     * corners with radius 10, and build() is called once per displayImage call.
     */
    private var builder: DisplayImageOptions.Builder? =null
    /**
     * Screen width in pixels, read once in initData. Every grid cell is sized from it as
     * (screenWidth - dip2px(20)) / 4.
     */
    private var screenWidth:Int=0
    /**
     * Pictures shown in the grid and sent on submit. Downloaded entries carry the resume's
     * image_id in imageId. Entries from AddFileCall only get a file, and deletion contacts the
     * server only for a nonzero imageId.
     */
    internal var fileList: MutableList<FileBean>? =null
    private var areaList: List<AreaBean>? =null
    private var categoryList: List<CategoryBean>? =null
    /**
     * Options for the long-press dialog on a picture. It stays null until updateView rebuilds it
     * with one delete entry, so before a successful fetch, long-pressing a picture only shows the
     * no-options toast.
     */
    private var opList: MutableList<String>? =null
    /**
     * Dictionary lists loaded in initData. A DictBean's name goes into a field's text and its id
     * into the tag.
     */
    internal var qualificationList: List<DictBean>? =null
    internal var wagesList: List<DictBean>? =null
    internal var zhuanList: List<DictBean>? =null
    internal var jobYearList: List<DictBean>? =null
    internal var peopleCountList: List<DictBean>? =null
    internal var schoolList: List<DictBean>? =null
    /**
     * Request map for the my_id_type command: the user id plus the current type.
     */
    private var idTypeMap: MutableMap<String, Any>? =null
    private var jobTypeMap: MutableMap<String, Any>? =null
    /**
     * Starts at 0; no value is read from the Intent in onCreate, so it is 0 until assigned later.
     * Chooses the extra required fields: 1 needs wages, 2 needs wages and area, 3 needs
     * qualification, people count and specialty. Any other value adds no extra checks.
     */
    private var type: Int=0
    /**
     * Shared map for the my_resume command, used for both the fetch and the submission. MyResume
     * reads its dotype ("gain", "add" or "edit") when the reply arrives to decide whether to fill
     * the form or finish. The map therefore has to keep that value until the callback runs.
     */
    private var resumeMap: MutableMap<String, Any>? =null
    /**
     * Map for the picture-add command: the user id plus one File per picture, under keys
     * image_url0, image_url1 and so on.
     */
    private var picMap: MutableMap<String, Any>? =null
    /**
     * Map for the picture-delete command. Each deletion rebuilds it with the user id and the
     * image_id being removed.
     */
    internal var picDelMap: MutableMap<String, Any>? =null
    /**
     * initView must run first, because initData writes texts and tags into lateinit views that
     * would throw if still unbound. Listeners are attached only after the Intent type has been
     * applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_resume_perfect)
        initView()
        initData()
        initMonitor()
    }

    /**
     * Binds every view used later. The title is blanked until setTypeTitle sets it. The
     * native-place row is hidden, so request 1001 cannot be started from this screen, although
     * onActivityResult still handles it.
     */
    private fun initView() {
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

    // Fills the form views from the loaded resume record
    private fun updateView() {
        // opList is rebuilt on each call, so repeated loads never stack extra delete entries.
        if (opList == null) {
            opList = ArrayList()
        } else {
            opList!!.clear()
        }
        opList!!.add("刪除")


        // With no saved resume, the type stays as read from the Intent and the form keeps the
        // defaults from initData.
        if (rBean == null || rBean!!.id == 0) {
            return
        }

        // The saved resume's id_type replaces the Intent value, so the title, the visible rows and
        // the submit checks follow the stored record.
        type = rBean!!.id_type

        // Starts downloading the resume's pictures. Each finished download redraws the grid from
        // fileList.
        loadImageData()

        // setTypeTitle may preset wages, qualification or people count to their first dictionary
        // entry. The lines below then overwrite those texts and tags with the saved values.
        setTypeTitle()
        // Sex 0 checks the first box and any other value checks the second. The listeners from
        // initMonitor are already attached, so checking one box clears the other.
        if (rBean!!.sex == 0) {
            radioBtn1.isChecked = true
        } else {
            radioBtn2.isChecked = true
        }

        nameEdt.setText(rBean!!.name + "")

        birthdayEdt.text = rBean!!.birthday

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
        jobAddressEdt.tag = rBean!!.to_area
        applyJobDeclarationEdt.setText(rBean!!.desc)
        // The native place shows the resume's home text, but both this tag and the belonging-area
        // tag below get the same rBean.area id.
        val nativePlace = rBean!!.home //户籍所在地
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
        // she_type 1 checks the first work-type box and any other value checks the second,
        // matching the 1 or 2 that submit sends.
        if (rBean!!.she_type == 1) {
            workType1Btn.isChecked = true
            workType2Btn.isChecked = false
        } else {
            workType1Btn.isChecked = false
            workType2Btn.isChecked = true
        }
    }

    // Sets the title and shows only the rows that belong to the current resume type,
    // preselecting the first dictionary entry where a row has one.
    private fun setTypeTitle() {
        // Type 1 shows work type and hides wages, job address, qualification, specialty, people
        // count and belonging area. Submit still requires a wages tag for type 1, and with the row
        // hidden the first-entry preset here is what supplies it.
        if (type == 1) {
            title!!.text = "技工"
            wagesLineImg!!.visibility = View.GONE
            wagesRel!!.visibility = View.GONE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.GONE
            qualificationRel!!.visibility = View.GONE
            zhuanLineImg!!.visibility = View.GONE
            zhuanRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.GONE
            peopleCountRel!!.visibility = View.GONE
            beongAreaLineImg!!.visibility = View.GONE
            belongAreaRel!!.visibility = View.GONE
            if (wagesList != null && wagesList!!.size != 0) {
                wagesEdt!!.text = wagesList!![0].name
                wagesEdt!!.tag = wagesList!![0].id
            }
        } else if (type == 2) {
            title!!.text = "设计师"
            wagesLineImg!!.visibility = View.VISIBLE
            wagesRel!!.visibility = View.VISIBLE
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            beongAreaLineImg!!.visibility = View.VISIBLE
            belongAreaRel!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.GONE
            qualificationRel!!.visibility = View.GONE
            zhuanLineImg!!.visibility = View.GONE
            zhuanRel!!.visibility = View.GONE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.GONE
            peopleCountRel!!.visibility = View.GONE
            if (wagesList != null && wagesList!!.size != 0) {
                wagesEdt!!.text = wagesList!![0].name
                wagesEdt!!.tag = wagesList!![0].id
            }
        } else if (type == 3) {
            title!!.text = "组长"
            wagesLineImg!!.visibility = View.GONE
            wagesRel!!.visibility = View.GONE
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.VISIBLE
            qualificationRel!!.visibility = View.VISIBLE
            zhuanLineImg!!.visibility = View.VISIBLE
            zhuanRel!!.visibility = View.VISIBLE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.VISIBLE
            peopleCountRel!!.visibility = View.VISIBLE
            beongAreaLineImg!!.visibility = View.GONE
            belongAreaRel!!.visibility = View.GONE
            if (qualificationList != null && qualificationList!!.size != 0) {
                qualificationEdt!!.tag = qualificationList!![0].id
                qualificationEdt!!.text = qualificationList!![0].name
            }
            if (peopleCountList != null && peopleCountList!!.size != 0) {
                peopleCountEdt!!.tag = peopleCountList!![0].id
                peopleCountEdt!!.text = peopleCountList!![0].name
            }
        } else if (type == 4) {
            title!!.text = "管理人"
            workTypeLineImg!!.visibility = View.VISIBLE
            workTypeLin!!.visibility = View.VISIBLE
            qualificationLineImg!!.visibility = View.GONE
            qualificationRel!!.visibility = View.GONE
            wagesLineImg!!.visibility = View.GONE
            wagesRel!!.visibility = View.GONE
            zhuanLineImg!!.visibility = View.GONE
            zhuanRel!!.visibility = View.GONE
            jobAddressLineImg!!.visibility = View.GONE
            jobAddressRel!!.visibility = View.GONE
            peopleCountLineImg!!.visibility = View.GONE
            peopleCountRel!!.visibility = View.GONE
            beongAreaLineImg!!.visibility = View.GONE
            belongAreaRel!!.visibility = View.GONE
        } else {
            title!!.text = "技工"
        }
    }


    private fun initData() {
        // Width in pixels, cached for the cell-size arithmetic in both grid builders.
        screenWidth = windowManager.defaultDisplay.width
        // Starting with an empty list makes the first setImgData draw only the add cell: round((0
        // + 1) / 4 + 0.5) = round(0.75) = 1 row holding one cell.
        fileList = ArrayList()
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
        builder!!.displayer(RoundedBitmapDisplayer(10))// 设置成圆角图片
        setImgData()
        // Lists are read synchronously from the local database on the main thread before the first
        // fetch is sent.
        areaList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")
        categoryList = SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='简历分类'")
        // Each dictionary list is selected from one shared table by its title column, so the title
        // strings must match the stored rows exactly, or the list comes back empty.
        schoolList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='学历要求'")
        jobYearList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='工作年限'")
        peopleCountList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='队伍人数'")
        zhuanList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='专业类型'")
        qualificationList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='队伍资质'")
        wagesList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='工资待遇'")

        // Presets school and job years to their first entry. An empty table leaves empty text and
        // tag 0, and the empty school text then stops submit with the education-required message.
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
        // Prefills the phone from shared preferences. updateView later replaces it when the saved
        // resume has a non-empty mobile.
        phoneEdt!!.setText(SharedPreFerencesTools.getPhoneNo())

        // Bundle.getInt returns 0 when "jobType" is missing, which sends setTypeTitle into its
        // fallback branch.
        if (intent.extras != null) {
            type = intent.extras!!.getInt("jobType")
        }
        // The first call uses the Intent type. updateView calls it again after the fetch with the
        // stored id_type.
        setTypeTitle()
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

        // Commands are registered by name and run later by doCommand. my_id_type runs straight
        // away with the idTypeMap filled just above, and its callbacks are all empty.
        ZLApplication.getInstance().addCommand("my_id_type", MyIdTypeCommand(IdType()))
        ZLApplication.getInstance().doCommand("my_id_type")
        // my_resume runs here for the fetch and again on submit. The picture add and delete
        // commands run only from submit and from the delete dialogs.
        ZLApplication.getInstance().addCommand("my_resume", MyResumeCommand(MyResume()))
        ZLApplication.getInstance().addCommand("work_style_pic_add", WorkStylePicAddCommand(WorkStylePicAdd()))
        ZLApplication.getInstance().addCommand("work_style_pic_del", WorkStylePicDelCommand(PicDel()))

        if (resumeMap == null) {
            resumeMap = HashMap()
        } else {
            resumeMap!!.clear()
        }
        // dotype "gain" tells MyResume.onFinish to store the reply and fill the form instead of
        // finishing the activity.
        resumeMap!!["id"] = SharedPreFerencesTools.getUserId()
        resumeMap!!["dotype"] = "gain"
        ZLApplication.getInstance().doCommand("my_resume")
    }

    /**
     * Each view gets its own Click instance. Click holds no state, so every instance behaves the
     * same.
     */
    private fun initMonitor() {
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
        // The two sex boxes behave as a radio pair: checking one clears the other and clearing one
        // checks the other. CompoundButton calls the listener only when the state actually
        // changes, so the mutual updates stop after one round. For example, checking box 1 clears
        // box 2, whose listener then sets box 1 to true, which is already its state.
        radioBtn1!!.setOnCheckedChangeListener { buttonView, isChecked ->
                Logger.i("Litest", "我是男生")
                radioBtn2!!.isChecked = !isChecked
                radioBtn1!!.isChecked = isChecked
        }
        radioBtn2!!.setOnCheckedChangeListener { buttonView, isChecked ->
                Logger.i("Litest", "我是女生")
                radioBtn1!!.isChecked = !isChecked
                radioBtn2!!.isChecked = isChecked
        }
        // Same paired behaviour for the two work-type boxes, which become she_type 1 or 2 on
        // submit.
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
     * Draws the saved resume's remote pictures as placeholders while they download. rBean must be
     * non-null, which updateView guarantees before calling.
     */
    private fun loadImageData() {
        addImgLin!!.removeAllViews()
        // With no remote pictures, the grid is redrawn from the local fileList instead, which
        // keeps the add cell visible.
        if (rBean!!.img_url == null || rBean!!.img_url!!.size == 0) {
            setImgData()
            return
        }
        val totalCards = 4
        val rechargeCardParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val cardTypes = rBean!!.img_url!!
        var j = 0
        // The row count is Math.round(n / 4 + 0.5). For n = 3 it is round(1.25) = 1, for n = 5 it
        // is round(1.75) = 2, and for n = 4 it is round(1.5) = 2, where the inner loop breaks at
        // once and leaves the second row empty.
        val size4 = Math.round(cardTypes.size.toDouble() / totalCards.toDouble() + 0.5).toInt()
        for (i in 0..size4 - 1) {
            val rechargeCard = LinearLayout(this)
            rechargeCard.orientation = LinearLayout.HORIZONTAL
            rechargeCard.gravity = Gravity.LEFT
            j = i * totalCards
            while (j < i * totalCards + totalCards) {
                if (j >= cardTypes.size)
                    break

                // pos captures this cell's index, because j keeps changing before the asynchronous
                // load callback runs.
                val rechargeLin = LayoutInflater.from(this).inflate(R.layout.view_imageview, null) as RelativeLayout
                val pos = j
                val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView
                if (pos < cardTypes.size) {
                    ImageLoader.getInstance().displayImage(
                            NetConfig.RES_ROOT + MapUtil.getString(cardTypes[j], "image_url"),
                            picImg, builder!!.build(),
                            object : ImageLoadingListener {

                                override fun onLoadingStarted(imageUri: String, view: View) {

                                }

                                override fun onLoadingFailed(imageUri: String, view: View,
                                                             failReason: FailReason) {

                                }

                                // Each finished download is written to a local file named from
                                // image_id and appended to fileList with its resume and image ids.
                                // setImgData then replaces this whole placeholder grid. fileList
                                // therefore follows completion order rather than server order, and
                                // a failed download never enters fileList or the submitted
                                // pictures.
                                override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                                    val f = PublicTools.BitmapToFile(loadedImage, PublicTools.getImagePath() + "resume_" + MapUtil.getString(rBean!!.img_url!![pos], "image_id"))
                                    Logger.i("Litest","图片下载成功  ")
                                    if (fileList == null) {
                                        fileList = ArrayList<FileBean>()
                                    }
                                    if(fileList!=null){
                                        val bean = FileBean()
                                        bean.file = f
                                        bean.dataId = MapUtil.getInt(rBean!!.img_url!![pos], "resume_id")
                                        bean.imageId= MapUtil.getInt(rBean!!.img_url!![pos], "image_id")
                                        fileList!!.add(bean)
                                    }

                                    setImgData()
                                }

                                override fun onLoadingCancelled(imageUri: String, view: View) {

                                }
                            })
                }
                // The cast to LinearLayout.LayoutParams works only after addView, because the cell
                // was inflated with no parent and gets default LinearLayout params from the row.
                rechargeCard.addView(rechargeLin)
                val rechargeCardParamOrder = rechargeLin.layoutParams as LinearLayout.LayoutParams
                // Each cell is a square of (screenWidth - dip2px(20)) / 4. For example, 1080 px
                // wide with dip2px(20) = 60 gives 1020 / 4 = 255 px.
                val paddingDp = PublicTools.dip2px(20)
                val contentWidth = screenWidth - paddingDp
                val picWidth = contentWidth / totalCards
                rechargeCardParamOrder.width = picWidth
                rechargeCardParamOrder.height = picWidth
                rechargeLin.layoutParams = rechargeCardParamOrder
                j++
            }
            addImgLin!!.addView(rechargeCard, rechargeCardParam)
        }
    }

    @SuppressLint("ResourceAsColor")
    internal fun setImgData() {
        Logger.i("Litest","文件大小为   " + fileList?.size)
        addImgLin!!.removeAllViews()
        if (fileList != null) {

            val totalCards = 4
            val rechargeCardParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            val cardTypes = fileList!!
            // one extra cell holds the add-picture button
            val size4 = Math.round((cardTypes.size + 1).toDouble() / totalCards.toDouble() + 0.5).toInt()
            for (i in 0..size4 - 1) {
                val rechargeCard = LinearLayout(this)
                rechargeCard.orientation = LinearLayout.HORIZONTAL
                rechargeCard.gravity = Gravity.LEFT
                for (j in i * totalCards..i * totalCards + totalCards - 1) {
                    // Position cardTypes.size is the add cell, so the loop stops after it.
                    if (j >= cardTypes.size + 1)
                        break
                    val rechargeLin = LayoutInflater.from(this).inflate(R.layout.view_imageview, null) as RelativeLayout
                    val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView
                    // pos is captured so the delete and long-press handlers act on this picture's
                    // index in fileList.
                    val pos: Int = j
                    val delPicTv = rechargeLin.findViewById(R.id.delPicTv) as TextView
                    if (j < cardTypes.size) {
                        val picFile = fileList!![j].file!!

                        // The file at the picture's own path is processed with the 600 and 400
                        // bounds before compressImage reads it back as the displayed bitmap. This
                        // runs for every picture on every redraw.
                        PublicTools.getimagePath(picFile.absolutePath,
                                600.0f, 400.0f, fileList!![j].file!!.absolutePath)
                        val photoBitmap = PublicTools
                                .compressImage(fileList!![j].file!!.absolutePath)

                        picImg.setImageBitmap(photoBitmap)
                        picImg.setBackgroundColor(resources.getColor(R.color.transparent))

                        // The delete label opens the confirm dialog and a long press opens the
                        // option list. Both paths remove fileList[pos] and redraw.
                        delPicTv.visibility = View.VISIBLE
                        delPicTv.setOnClickListener { v -> showDelPicDialog(pos) }
                        picImg.setOnLongClickListener { v ->
                            showImgOpDialog(pos)
                            true
                        }
                    } else {
                        // The last cell is the add button. initImageView wires it so that a chosen
                        // file comes back through AddFileCall.returnFile.
                        picImg.setImageResource(R.drawable.icon_image_add)
                        delPicTv.visibility = View.GONE
                        initImageView(picImg, true, true, false,
                                AddFileCall())
                    }
                    rechargeCard.addView(rechargeLin)
                    // As in loadImageData, the cell's layout params are only LinearLayout params
                    // once the cell has been added to the row.
                    val rechargeCardParamOrder = rechargeLin.getLayoutParams() as LinearLayout.LayoutParams
                    val contentWidth = screenWidth - PublicTools.dip2px(20)
                    val picWidth = contentWidth / totalCards
                    rechargeCardParamOrder.width = picWidth
                    rechargeCardParamOrder.height = picWidth
                    rechargeLin.layoutParams = rechargeCardParamOrder
                }
                addImgLin!!.addView(rechargeCard, rechargeCardParam)
            }
        }
    }

    private fun showAreaDialog() {
        if (areaList == null || areaList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }
        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        var mAdapter: TreeListViewAdapter<*>? = null
        try {
            mAdapter = SimpleTreeAdapter<AreaBean>(listView, this, areaList, 0)
            mAdapter.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                override fun onClick(node: Node, position: Int) {
                    if (node.isLeaf) {
                        var area = ""
                        if (node.parent != null) {
                            if (node.parent.parent != null)
                                area = node.parent.parent.name
                            area += node.parent.name
                        }
                        area += node.name
                        nativePlaceEdt!!.text = area
                        nativePlaceEdt!!.tag = node.id
                        dialog.dismiss()
                    }
                }
            })
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        listView.adapter = mAdapter
        dialog.show()
    }

    // Dialogs that let the user pick category, school, people count, job years and wages,
    // plus the image option and image deletion dialogs.
    private fun showCategoryDialog() {
        if (categoryList == null || categoryList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView

        var mAdapter: SimpleTreeAdapter<*>? = null
        try {
            mAdapter = SimpleTreeAdapter(listView, this, categoryList, 0)
            mAdapter.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                override fun onClick(node: Node, position: Int) {
                    if (node.isLeaf) {
                        var valueStr = ""
                        valueStr += node.getName()

                        jobTypeTv!!.setText(valueStr)
                        jobTypeTv!!.setTag(node.getId())

                        dialog.dismiss()
                    }
                }
            })
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        listView.setAdapter(mAdapter)
        dialog.show()
    }


    /**
     * Birthday picker. The chosen date is written as year-month-day without zero padding, for
     * example "1990-5-7".
     */
    private fun dateSelect() {
        val alert = DateTimePickerDialog(this,
                object : DateTimePickerDialog.OnDateTimeSetListener {

                    override fun onDateTimeSet(year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int) {
                        // The text is set only when the current time is later than the value
                        // DateUtil.StringToLong returns for that string with pattern "yyyy-MM-dd".
                        // Otherwise a toast is shown and the birthday stays unchanged.
                        if (System.currentTimeMillis() > DateUtil.StringToLong("" + year + "-" + monthOfYear + "-" + dayOfMonth, "yyyy-MM-dd")) {
                            birthdayEdt!!.setText("" + year + "-" + monthOfYear + "-" + dayOfMonth)
                        } else {
                            ToastView.ToastShow(this@JobResumePerfectActivity, "所选日期不符合条件", Toast.LENGTH_SHORT)

                        }
                    }

                    override fun onDateTimeCancle() {

                    }
                })
        alert.show()
    }


    /**
     * Shows the education list. An empty list shows a toast and opens no dialog. The clicked
     * position indexes the same list given to the adapter, so the text and id tag always come from
     * one entry.
     */
    private fun showSchoolDialog() {
        if (schoolList == null || schoolList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(schoolList)
        listView.setAdapter(adapter)

        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            schoolEdt!!.setText(schoolList!![arg2].name)
            schoolEdt!!.setTag(schoolList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Same pick pattern for people count. The row is visible only for type 3, where submit
     * requires this tag.
     */
    private fun showPeopleCountDialog() {
        if (peopleCountList == null || peopleCountList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(peopleCountList)
        listView.setAdapter(adapter)

        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            peopleCountEdt!!.setText(peopleCountList!![arg2].name)
            peopleCountEdt!!.setTag(peopleCountList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Same pick pattern for job years. Submit sends the tag, which is 0 when the table was empty
     * at startup.
     */
    private fun showJobYearDialog() {
        if (jobYearList == null || jobYearList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(jobYearList)
        listView.setAdapter(adapter)

        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            jobYearEdt!!.setText(jobYearList!![arg2].name)
            jobYearEdt!!.setTag(jobYearList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Same pick pattern for wages. The row is visible only for type 2, but types 1 and 2 both
     * require a wages tag on submit.
     */
    private fun showWageslog() {
        if (wagesList == null || wagesList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(wagesList)
        listView.setAdapter(adapter)

        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            wagesEdt!!.setText(wagesList!![arg2].name)
            wagesEdt!!.setTag(wagesList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Every item in this list deletes the picture at pos, because opList holds a single delete
     * option. The size check skips the deletion if the list no longer reaches pos.
     */
    internal fun showImgOpDialog(pos: Int) {
        if (opList == null || opList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = PopupListAdapter(this)
        adapter.setData(opList)
        listView.setAdapter(adapter)

        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            if (fileList != null && fileList!!.size > pos) {
                if (fileList!![pos].file!!.exists()) {
                    fileList!![pos].file!!.delete()
                }

                // picDelMap is reset before each deletion because PicDel hands this same map to
                // the delete command.
                if (picDelMap == null) {
                    picDelMap = HashMap()
                } else {
                    picDelMap!!.clear()
                }

                picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
                picDelMap!!["image_id"] = fileList!![pos].imageId

                // Only entries that carry an image id from the saved resume are deleted on the
                // server. Entries with imageId 0 are removed from the list alone.
                if (fileList!![pos].imageId != 0) {
                    ZLApplication.getInstance().doCommand("work_style_pic_del")
                }

                fileList!!.removeAt(pos)
                setImgData()
            }
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * The same deletion path as the option list, but behind a confirm dialog whose OK button does
     * the work. The delete text comes from R.string.pic_tip_del.
     */
    internal fun showDelPicDialog(pos: Int) {
        val dialog = ReviewDialog.getTwoBtnDialog(this, "提示", resources.getString(R.string.pic_tip_del))
        val okBtn = dialog.findViewById(R.id.ok) as Button

        okBtn.setOnClickListener {

            // The size check ignores a stale pos after the list has already shrunk.
            if (fileList != null && fileList!!.size > pos) {
                if (fileList!![pos].file!!.exists()) {
                    fileList!![pos].file!!.delete()
                }

                if (picDelMap == null) {
                    picDelMap = HashMap()
                } else {
                    picDelMap!!.clear()
                }

                picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
                picDelMap!!["image_id"] = fileList!![pos].imageId

                if (fileList!![pos].imageId != 0) {
                    ZLApplication.getInstance().doCommand("work_style_pic_del")
                }

                fileList!!.removeAt(pos)
                setImgData()
            }

            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Qualification picker, reached only for type 3. It follows the same empty-list toast and
     * position-indexed pick as the other dictionary dialogs.
     */
    private fun showQualificationDialog() {
        if (qualificationList == null || qualificationList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            val areaAdapter = DictListAdapter(this)
            areaAdapter.setData(qualificationList)
            listView.adapter = areaAdapter
            listView.onItemClickListener = AdapterView.OnItemClickListener { arg0, arg1, arg2, arg3 ->
                qualificationEdt!!.text = qualificationList!![arg2].name
                qualificationEdt!!.tag = qualificationList!![arg2].id
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Specialty picker for type 3. setTypeTitle presets no specialty entry, so this dialog or the
     * saved resume is what provides the tag submit requires.
     */
    private fun showZhuanDialog() {
        if (zhuanList == null || zhuanList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            val areaAdapter = DictListAdapter(this)
            areaAdapter.setData(zhuanList)
            listView.adapter = areaAdapter
            listView.onItemClickListener = AdapterView.OnItemClickListener { arg0, arg1, arg2, arg3 ->
                zhuanEdt!!.text = zhuanList!![arg2].name
                zhuanEdt!!.tag = zhuanList!![arg2].id
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * 接收结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        // Request codes: 1001 native place, 1002 job category, 1003 job address and 1005 belonging
        // area. Results are used only with RESULT_OK and non-null extras, and getInt gives 0 when
        // an id key is missing.
        super.onActivityResult(requestCode, resultCode, mIntent)
        if (resultCode == RESULT_OK && mIntent != null) {
            if (mIntent.extras != null) {
                val bundle = mIntent.extras
                // Native place result. It stores the id in nativePlaceEdt's tag, but submit sends
                // only this field's text, as home.
                if (requestCode == 1001) {
                    val areaName = bundle!!.getString("areaName")
                    val areaId = bundle.getInt("areaId")

                    nativePlaceEdt!!.text = areaName
                    nativePlaceEdt!!.tag = areaId

                    Logger.i("Litest", "获取到地区  $areaName  $areaId")
                }
                // Category result. Its id becomes the tag that submit requires to be non-null
                // before sending cate_id.
                if (requestCode == 1002) {
                    val categoryName = bundle!!.getString("categoryName")
                    val cateroryId = bundle.getInt("categoryId")

                    jobTypeTv!!.text = categoryName
                    jobTypeTv!!.tag = cateroryId

                    Logger.i("Litest", "获取到类别  $categoryName  $cateroryId")
                }
                if (requestCode == 1003) {
                    val areaName = bundle!!.getString("areaName")
                    val areaId = bundle.getInt("areaId")

                    jobAddressEdt!!.text = areaName
                    jobAddressEdt!!.tag = areaId
                    Logger.i("Litest", "获取到地区  $areaName  $areaId")
                }
				// Belonging-area result. This tag is the only source of the area value submit
				// sends, and type 2 requires it.
				if (requestCode == 1005) {
				    val areaName = bundle!!.getString("areaName")
				    val areaId = bundle.getInt("areaId")
				
				    belongAreaEdt!!.text = areaName
					belongAreaEdt!!.tag = areaId
				    Logger.i("Litest", "获取到地区  $areaName  $areaId")
				}
            }
        }
    }

    /**
     * Handles every clickable row and button. The keyboard is closed first, whichever view was
     * tapped.
     */
    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@JobResumePerfectActivity, v)
            when (v.id) {
                R.id.submmitBtn -> {
                    // trim { it <= ' ' } strips spaces and control characters at both ends before
                    // the emptiness checks.
                    val nameStr = nameEdt!!.text.toString().trim { it <= ' ' }
                    val birthdayStr = birthdayEdt!!.text.toString().trim { it <= ' ' }
                    val schoolStr = schoolEdt!!.text.toString().trim { it <= ' ' }
                    val jobYearStr = jobYearEdt!!.text.toString().trim { it <= ' ' }
                    val nativePlaceStr = nativePlaceEdt!!.text.toString().trim { it <= ' ' }
                    val phoneStr = phoneEdt!!.text.toString().trim { it <= ' ' }
                    val emailStr = emailEdt!!.text.toString().trim { it <= ' ' }
                    val jobTypeStr = jobTypeTv!!.text.toString().trim { it <= ' ' }
                    val applyJobDeclarationStr = applyJobDeclarationEdt!!.text.toString().trim { it <= ' ' }
                    // Checks run in a fixed order: name, education text, phone, nation, at least
                    // one picture, then the category tag. The first failure shows a toast, shakes
                    // the related view where one is given, and returns. Birthday, email and native
                    // place are never checked.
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
                    // Clearing the map removes dotype "gain", so MyResume treats the reply to this
                    // request as a submission and finishes on success.
                    if (resumeMap == null) {
                        resumeMap = HashMap()
                    } else {
                        resumeMap!!.clear()
                    }
                    // The loading dialog is closed in MyResume's onFinish or onError.
                    showLoadingDialog(resources.getString(R.string.sub_data_tip))
                    resumeMap!!["id"] = SharedPreFerencesTools.getUserId()
                    // Resume id 0, or no fetched record, means dotype "add". Otherwise dotype is
                    // "edit" and the id is also sent as resume_id.
                    val rId = if (rBean == null) 0 else rBean!!.id

                    resumeMap!!["dotype"] = if (rId == 0) "add" else "edit"
                    resumeMap!!["name"] = nameStr
                    resumeMap!!["id_type"] = type
                    // Sex is 0 when the first box is checked, else 1, matching how updateView
                    // reads it back.
                    resumeMap!!["sex"] = if (radioBtn1!!.isChecked) 0 else 1 // 性别
                    resumeMap!!["birthday"] = birthdayStr
                    // The education and job-year tags can be 0 when their tables were empty at
                    // startup.
                    resumeMap!!["education"] = schoolEdt?.tag ?: 0 // 学历
                    resumeMap!!["job_year"] = jobYearEdt?.tag ?: 0 //工作年龄

                    resumeMap!!["home"] = nativePlaceStr //籍贯
                    resumeMap!!["mobile"] = phoneStr //手机号
                    resumeMap!!["email"] = emailStr //邮箱
                    resumeMap!!["cate_id"] = jobTypeTv?.tag ?: 0
                    resumeMap!!["desc"] = applyJobDeclarationStr
                    resumeMap!!["resume_id"] = rId //简历id

                    // area comes only from the belonging-area tag. The native-place id is not
                    // sent, only its text as home.
                    resumeMap!!["area"] = belongAreaEdt?.tag ?: 0 // 所属地区
                    resumeMap!!["zu"] =
                        nationEdt!!.getText().toString().trim { it <= ' ' }
                    // These tags are cast to Int. They hold dictionary ids set by the pick
                    // dialogs, by setTypeTitle or from rBean. A missing tag is sent as 0.
                    resumeMap!!["zhuan_type"] =
                        if (zhuanEdt!!.getTag() == null) 0 else zhuanEdt!!.getTag() as Int // 专业类型
                    resumeMap!!["peo_count"] =
                        if (peopleCountEdt!!.getTag() == null) 0 else peopleCountEdt!!
                            .getTag() as Int // 队伍人数
                    resumeMap!!["dui_type"] =
                        if (qualificationEdt!!.getTag() == null) 0 else qualificationEdt!!
                            .getTag() as Int // 队伍资质
                    resumeMap!!["she_type"] = if (workType1Btn!!.isChecked) 1 else 2
                    resumeMap!!["wages"] =
                        if (wagesEdt!!.getTag() == null) 0 else wagesEdt!!.getTag() as Int // 薪资
                    // to_area is sent as whatever the job-address tag holds, without a cast, or 0
                    // when it is unset.
                    resumeMap!!["to_area"] =
                        if (jobAddressEdt!!.getTag() == null) 0 else jobAddressEdt!!.getTag() //工作地点
                    // One File per picture is sent under image_url0, image_url1 and so on,
                    // including pictures downloaded from the saved resume. Validation above
                    // already required at least one picture, so this branch always runs during
                    // submit.
                    if (picMap == null) {
                        picMap = HashMap()
                    } else {
                        picMap!!.clear()
                    }
                    if (fileList != null && fileList!!.size != 0) {
                        picMap!!["id"] = SharedPreFerencesTools.getUserId()
                        for (i in fileList!!.indices) {
                            picMap!!["image_url$i"] = fileList!![i].file!!
                        }
                        ZLApplication.getInstance().doCommand("work_style_pic_add")
                    }
                    Logger.e("Litest", "提交的数据位   $resumeMap")
                    // The resume request is sent after the picture request, with the map built
                    // above. A reply with backCode 1 finishes the activity.
                    ZLApplication.getInstance().doCommand("my_resume")
                }

                R.id.backBtn -> finish()
                // Job address and belonging area both open the area list with type 1, while native
                // place uses type 2. Each result returns under its own request code.
                R.id.jobAddressRel -> {
                    val intent = Intent().setClass(
                        this@JobResumePerfectActivity, AreaListActivity::class.java
                    )
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, 1003)
                }
                // Tapping the row toggles the box. The checked-change listeners keep the pair
                // mutually exclusive.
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

                // Opens the category list with the category type and the current title. The
                // selection comes back under request code 1002.
                R.id.jobTypeRel -> {
                    val intent1 = Intent().setClass(
                        this@JobResumePerfectActivity, CategoryListActivity::class.java
                    )
                    intent1.putExtra("categoryType", "简历分类")
                    intent1.putExtra("categoryName", title!!.text)
                    startActivityForResult(intent1, 1002)
                }

                else -> {}
            }
        }
    }

    //获取简历
    private inner class MyResume : MyResumeCore {
        /**
         * Returns the live resumeMap, so each my_resume run sends whatever the map holds at that
         * moment.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return resumeMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        /**
         * backCode 1 means success. A fetch stores the record and fills the form, while a
         * submission finishes the screen and shows the server message. A failed submission shows
         * the message, but a failed fetch is silent and leaves the initData defaults in place.
         */
        override fun onFinish(backCode: Int, backMessage: String, backBean: ResumeBean) {
            dismissLoadingDialog()
            if(backCode==1){
                if(MapUtil.getString(resumeMap!!,"dotype") == "gain"){
                    rBean = backBean
                    updateView()
                }else{
                    finish()
                    ToastView.ToastShow(this@JobResumePerfectActivity, backMessage, 0)
                }
            }else{
                if(MapUtil.getString(resumeMap!!,"dotype") != "gain") {
                    ToastView.ToastShow(this@JobResumePerfectActivity, backMessage, 0)
                }
            }
        }
        override fun onError(exception: Exception) {
            // A request exception closes the dialog; outside a fetch it also shows a message.
            dismissLoadingDialog()
            if (MapUtil.getString(resumeMap!!, "dotype") != "gain") {
                ToastView.ToastShow(this@JobResumePerfectActivity, "提交失败", 0)
            }
        }
    }

    //职位选择
    private inner class JobType : JobTypeCore {
        override fun getMap(): MutableMap<String, Any>? {
            return jobTypeMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
        }
    }

    //证件类型
    private inner class IdType : MyIdTypeCore {
        /**
         * Sends idTypeMap. All its callbacks are empty, so nothing on this screen depends on the
         * reply.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return idTypeMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
        }
    }

    //作品规格图片-添加
    private inner  class  WorkStylePicAdd : WorkStylePicAddCore {
        /**
         * Only an exception gives feedback through a toast. Any backCode in onFinish, including
         * failures, is ignored, and the resume submission goes ahead regardless.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return picMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
            ToastView.ToastShow(this@JobResumePerfectActivity, "图片上传失败", 0)
        }
    }
    //作品规格图片-删除
    private inner  class  PicDel : WorkStylePicDelCore {
        /**
         * All callbacks are empty. The local file and list entry are already gone before this
         * command reports anything.
         */
        override fun getMap(): MutableMap<String, Any>? {
            return picDelMap
        }
        override fun onStart(reqMap: Map<String, Any>) {
        }
        override fun onFinish(backCode: Int, backMessage: String) {
        }
        override fun onError(exception: Exception) {
        }
    }

    //图片加入
    private inner class AddFileCall(): AddImgCall {
        /**
         * The tag argument is ignored. Only the file is set, leaving imageId unset so a later
         * delete stays local. The redraw places the new picture just before the add cell.
         */
        override fun returnFile(tag: Int, file: File) {
            if(fileList == null){
                fileList = ArrayList()
            }
            val f = FileBean()
            f.file = file
            fileList!!.add(f)
            setImgData()
        }
    }

}
