/*
 * Builds a form for creating or editing one recruitment posting, loads its pick lists from the
 * local dictionary database, and sends it through the application command named "recruit_job_add".
 * The shared supplyMap carries every request: initData fills it with dotype "gain" to fetch an
 * existing posting, and the submit button refills it with dotype "add" or "edit". The SupplyMy
 * callback hands that map to the command and, when a result arrives, reads dotype back to decide
 * whether to fill the form or close the screen. Each picked value keeps its display name as the
 * view's text and its id as the view's tag, and submit reads the ids from the tags.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.DictListAdapter
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.RecruitJobAddCommand
import com.vallerix.proj.bll.core.RecruitJobAddCore
import com.vallerix.proj.data.SQLiteDBDictInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

/**
 * 设计需求/招聘任务
 *
 */
class RecruitManagerAddActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var builder: DisplayImageOptions.Builder? = null
    private var benefitRel: LinearLayout? = null// 职位福利
    private var salaryTv: TextView? = null// 工资待遇
    private var schoolEdt: TextView? = null// 学历要求
    private var jobYearEdt: TextView? = null// 工作年限
    private var recruitCountEdt: TextView? = null// 招聘人数
    private var jobAddressEdt: TextView? = null// 期望工作地
    private var applyTitleEdt: EditText? = null// 招聘标题
    private var applyJobDeclarationEdt: EditText? = null// 岗位描述
    private var phoneEdt: EditText? = null// 电话
    private var contactNameEdt: EditText? = null// 联系人姓名
    private var noteEdt: EditText? = null// 备注
    private var submmitBtn: Button? = null// 提交按钮
    private var positionTypeTv: TextView? = null // 职位类别

    /**
     * Window width in pixels, read in initData; setBenefitView divides it into three benefit cells
     * per row, so it must be set before that method runs.
     */
    private var screenWidth: Int = 0

    /**
     * Pick lists read from the dictionary table in initData; the show dialog methods read them,
     * and for benefitList each entry's status records whether its checkbox is ticked.
     */
    private var schoolList: List<DictBean>? = null
    private var salaryList: List<DictBean>? = null
    private var recruitCountList: List<DictBean>? = null
    private var jobYearList: List<DictBean>? = null
    private var benefitList: List<DictBean>? = null
    /**
     * Request parameters shared by both requests; SupplyMy.getMap returns this same map, so the
     * command sees whatever was last put here, and onFinish reads its "dotype" to tell which
     * request finished.
     */
    private var supplyMap: MutableMap<String, Any>? = null
    private var typeMap: MutableMap<String, Any>? = null
    private var schoolRel: RelativeLayout? = null// 学历要求
    private var salaryRel: RelativeLayout? = null// 工资待遇
    private var recruitCountRel: RelativeLayout? = null// 招聘人数
    private var jobAddressRel: RelativeLayout? = null// 期望工作地
    private var jobyearRel: RelativeLayout? = null// 工作年限
    private var positionTypeRel: RelativeLayout? = null // 职位类别

    /**
     * Null when creating a new posting, which makes recruit_id 0 and submit send "add"; a non-null
     * bean gives its id and an "edit" submit.
     */
    private var demandBean: MyDemandBean? = null//编辑传递过来的任务数据


    /**
     * initView must run first because initData and initMonitor dereference the views with !!, and
     * initData's "gain" request fills those views when it answers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruit_manager_add)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.setText("招聘管理")
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.setVisibility(View.VISIBLE)
        benefitRel = findViewById(R.id.benefitRel) as LinearLayout
        salaryTv = findViewById(R.id.salaryTv) as TextView
        schoolEdt = findViewById(R.id.schoolEdt) as TextView
        jobYearEdt = findViewById(R.id.jobYearEdt) as TextView
        schoolRel = findViewById(R.id.schoolRel) as RelativeLayout
        jobyearRel = findViewById(R.id.jobyearRel) as RelativeLayout
        salaryRel = findViewById(R.id.salaryRel) as RelativeLayout
        positionTypeRel = findViewById(R.id.positionTypeRel) as RelativeLayout
        positionTypeTv = findViewById(R.id.positionTypeTv) as TextView
        jobAddressRel = findViewById(R.id.jobAddressRel) as RelativeLayout
        jobAddressEdt = findViewById(R.id.jobAddressEdt) as TextView
        applyTitleEdt = findViewById(R.id.applyTitleEdt) as EditText
        applyJobDeclarationEdt = findViewById(R.id.applyJobDeclarationEdt) as EditText
        phoneEdt = findViewById(R.id.phoneEdt) as EditText
        contactNameEdt = findViewById(R.id.contactNameEdt) as EditText
        noteEdt = findViewById(R.id.noteEdt) as EditText
        submmitBtn = findViewById(R.id.submmitBtn) as Button
        recruitCountRel = findViewById(R.id.recruitCountRel) as RelativeLayout
        recruitCountEdt = findViewById(R.id.recruitCountEdt) as TextView
    }

    //编辑休进入更新视图
    private fun updateView() {
        // Copies the fetched posting into the form, putting each name in the view's text and each
        // id in its tag, so a later submit passes the tag checks without the user picking again;
        // benefit checkboxes are not restored here.
        if (demandBean != null) {
            applyTitleEdt!!.setText(demandBean!!.title)// 招聘标题
            positionTypeTv!!.setText(demandBean!!.cateName)// 职位类别
            positionTypeTv!!.tag = demandBean!!.cateId
            schoolEdt!!.setText(demandBean!!.educationName)// 学历要求
            schoolEdt!!.tag = demandBean!!.educationId
            jobYearEdt!!.tag = demandBean!!.jobYearId
            jobYearEdt!!.setText(demandBean!!.job_year)// 工作年限
            // The count field takes peopleCount as its text and count as its tag, the id that
            // submit sends.
            recruitCountEdt!!.setText(demandBean!!.peopleCount)// 招聘人数
            recruitCountEdt!!.tag = demandBean!!.count
            applyJobDeclarationEdt!!.setText(demandBean!!.desc)// 岗位描述
            salaryTv!!.setText(demandBean!!.wagesName)// 工资待遇
            salaryTv!!.tag = demandBean!!.wagesId
            jobAddressEdt!!.setText(demandBean!!.areaName)// 期望工作地
            jobAddressEdt!!.tag = demandBean!!.area
            phoneEdt!!.setText(demandBean!!.mobile)
            contactNameEdt!!.setText(demandBean!!.contact)//联系人姓名
            noteEdt!!.setText(demandBean!!.intro)//备注
        }
    }

    /**
     * Reads the optional posting from the intent, fills the pick lists, builds the benefit grid,
     * then starts the "gain" request that loads the posting for editing.
     */
    private fun initData() {
        if (intent.extras != null)
            demandBean = intent.extras!!.get("designNeedBean") as MyDemandBean

        // The phone field starts with the stored phone number; in edit mode updateView later
        // replaces it with the posting's mobile.
        phoneEdt!!.setText(SharedPreFerencesTools.getPhoneNo())
        // Each list is a query on the dictionary table filtered by its title column; an empty
        // result leaves that selector showing only a "no info" toast.
        salaryList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='工资待遇'")
        benefitList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='职位福利'")
        schoolList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='学历要求'")
        recruitCountList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='招聘人数'")
        jobYearList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), "where title='工作年限'")

        screenWidth = getWindowManager().getDefaultDisplay().getWidth()

        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(10))
        // Must come after benefitList and screenWidth are set, since it reads both.
        setBenefitView()

        if (typeMap == null) {
            typeMap = HashMap()
        } else {
            typeMap!!.clear()
        }
        typeMap!!.put("pid", 0)

        if (supplyMap == null) {
            supplyMap = HashMap()
        } else {
            supplyMap!!.clear()
        }

        supplyMap!!.put("id", SharedPreFerencesTools.getUserId())
        // recruit_id is 0 for a new posting, otherwise the id of the passed posting.
        supplyMap!!.put("recruit_id", if (demandBean == null) 0 else demandBean!!.id)
        supplyMap!!.put("dotype", "gain")
        // Registers SupplyMy under the command name before running it; submit later calls
        // doCommand with the same name, so the one registered callback answers both requests.
        ZLApplication.getInstance().addCommand("recruit_job_add", RecruitJobAddCommand(SupplyMy()))
        ZLApplication.getInstance().doCommand("recruit_job_add")
    }


    /**
     * 功能：监听状态
     */
    private fun initMonitor() {
        // A separate Click instance per view, all sharing one handler that switches on the view
        // id.
        backBtn!!.setOnClickListener(Click())
        salaryRel!!.setOnClickListener(Click())
        schoolRel!!.setOnClickListener(Click())
        jobyearRel!!.setOnClickListener(Click())
        positionTypeRel!!.setOnClickListener(Click())
        jobAddressRel!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
        recruitCountRel!!.setOnClickListener(Click())
    }

    /**
     * 职位福利
     */
    private fun setBenefitView() {

        // Rebuilds the benefit checkboxes as rows of up to three, each cell wired to toggle the
        // status flag of its benefitList entry.
        val horizontalCount = 3// 每一行最多3个
        // Clearing first means a second call does not append a duplicate grid.
        benefitRel!!.removeAllViews()
        if (benefitList == null || benefitList!!.size == 0)
            return
        val rechargeCardParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // 行数
        val rows = Math.round(benefitList!!.size.toDouble() / horizontalCount + 0.5).toInt()
        // rows is size / 3 + 0.5 rounded; with 7 benefits that is 2.333 + 0.5 = 2.833, so 3 rows
        // holding items 0 to 2, 3 to 5 and 6.
        for (r in 0..rows - 1) {
            val linear = LinearLayout(this)
            linear.orientation = LinearLayout.HORIZONTAL
            linear.gravity = Gravity.CENTER_HORIZONTAL
            // Indices for row r run from r * 3 to r * 3 + 2; the break stops the last row when the
            // list runs out.
            for (i in r * horizontalCount..r * horizontalCount + horizontalCount - 1) {
                if (i >= benefitList!!.size)
                    break
                val rechargeLin = LayoutInflater.from(this).inflate(R.layout.view_benefit, null) as LinearLayout
                val benefitNameTv = rechargeLin.findViewById(R.id.benefitNameTv) as TextView// 福利名称
                val benefitCheck = rechargeLin.findViewById(R.id.benefitCheck) as CheckBox// 选择按钮
                benefitNameTv.setText(benefitList!![i].name)// 福利名称
                // Copies the loop index into a fixed val so each listener keeps the index of its
                // own cell.
                val position = i
                // A tap anywhere on the cell flips the checkbox, which in turn fires the change
                // listener below.
                rechargeLin.setOnClickListener(object : View.OnClickListener {
                    override
                    fun onClick(it: View?) {
                        benefitCheck.setChecked(!benefitCheck.isChecked())

                    }
                })

                // The checkbox is the only place a benefit's status changes; submit collects the
                // ids whose status is 1.
                benefitCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override
                    fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        Logger.i("Litest", "福利选中");
                        if (isChecked) {
                            benefitList!![position].status=1
                        } else {
                            benefitList!![position].status=0
                        }
                    }
                })
                linear.addView(rechargeLin)
                // The params are read after addView because the inflated cell has none until it
                // joins a LinearLayout.
                val lParams = rechargeLin.getLayoutParams() as LinearLayout.LayoutParams
                // Each cell gets a third of the screen width after subtracting
                // PublicTools.dip2px(20); if that returns 60 on a 1080-wide screen, each cell is
                // 340 wide, plus 3 dp margins on each side.
                lParams.width = (screenWidth - PublicTools.dip2px(20)) / horizontalCount
                lParams.setMargins(PublicTools.dip2px(3), 0, PublicTools.dip2px(3), 0)
                lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                rechargeLin.setLayoutParams(lParams)
            }
            benefitRel!!.addView(linear, rechargeCardParam)
        }
    }


    /**
     * 描述：显示选择工资待遇
     */
    private fun showSalaryDialog() {
        // Shows the salary list in a dialog; a tap writes the name into salaryTv, the id into its
        // tag, and closes the dialog.
        if (salaryList != null && salaryList!!.size != 0) {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView_dialog = dialog.findViewById(R.id.listView_dialog) as ListView
            val adapter = DictListAdapter(this)
            adapter.setData(salaryList)
            listView_dialog.adapter = adapter
            // The tag set here is the value that submit checks for null and sends as "wages".
            listView_dialog.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    salaryTv!!.setText(salaryList!![position].name)
                    salaryTv!!.tag = salaryList!![position].id
                    dialog.dismiss()
                }

            }
            dialog.show()
        } else {
            // With no salary entries nothing is shown but this toast, so the tag stays null and
            // submit stops at the salary check.
            ToastView.ToastShow(this, "暂无信息可选", 0)
        }
    }


    /**
     * 描述：显示选择学历要求
     */
    private fun showSchoolDialog() {
        // Same pattern as the salary picker, storing the education id in schoolEdt's tag for the
        // "education" field.
        if (schoolList != null && schoolList!!.size != 0) {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView_dialog = dialog.findViewById(R.id.listView_dialog) as ListView
            val adapter = DictListAdapter(this)
            adapter.setData(schoolList)
            listView_dialog.adapter = adapter
            listView_dialog.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    schoolEdt!!.setText(schoolList!![position].name)
                    schoolEdt!!.tag = schoolList!![position].id
                    dialog.dismiss()
                }

            }
            dialog.show()
        } else {
            ToastView.ToastShow(this, "暂无信息可选", 0)
        }
    }


    /**
     * 描述：显示工作年限选择
     */
    private fun showJobYearDialog() {
        // Same pattern, storing the job year id in jobYearEdt's tag for the "job_year" field.
        if (jobYearList != null && jobYearList!!.size != 0) {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView_dialog = dialog.findViewById(R.id.listView_dialog) as ListView
            val adapter = DictListAdapter(this)
            adapter.setData(jobYearList)
            listView_dialog.adapter = adapter
            listView_dialog.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    jobYearEdt!!.setText(jobYearList!![position].name)
                    jobYearEdt!!.tag = jobYearList!![position].id
                    dialog.dismiss()
                }

            }
            dialog.show()
        } else {
            ToastView.ToastShow(this, "暂无信息可选", 0)
        }


    }

    /**
     * 描述：显示招聘人数
     */
    private fun recruitCountDialog() {
        // Same pattern for the head count; this tag is not checked by submit and goes out as 0
        // when nothing is picked.
        if (recruitCountList != null && recruitCountList!!.size != 0) {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView_dialog = dialog.findViewById(R.id.listView_dialog) as ListView
            val adapter = DictListAdapter(this)
            adapter.setData(recruitCountList)
            listView_dialog.adapter = adapter
            listView_dialog.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    recruitCountEdt!!.setText(recruitCountList!![position].name)
                    recruitCountEdt!!.tag = recruitCountList!![position].id
                    dialog.dismiss()
                }

            }
            dialog.show()
        } else {
            ToastView.ToastShow(this, "暂无信息可选", 0)
        }
    }

    /**
     * Handles taps for the back button, the four dialog selectors, the two pickers that open other
     * activities, and submit.
     */
    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            // Runs PublicTools.closeBoard on the tapped view before any branch, whichever view was
            // tapped.
            PublicTools.closeBoard(this@RecruitManagerAddActivity, v)
            when (v.id) {
                R.id.backBtn//返回
                -> finish()
                // Opens the area picker with type 0; the answer comes back in onActivityResult
                // under request code 1001.
                R.id.jobAddressRel -> {
                    val intent = Intent()
                            .setClass(this@RecruitManagerAddActivity,
                                    AreaAllActivity::class.java)
                    intent.putExtra("type", 0)
                    startActivityForResult(intent, 1001)
                }
                R.id.salaryRel// 选择期望工资待遇
                -> showSalaryDialog()
                R.id.schoolRel// 选择学历要求
                -> showSchoolDialog()
                R.id.jobyearRel -> showJobYearDialog()
                R.id.positionTypeRel    // 职位类别
                -> {
                    val intent = Intent()
                            .setClass(this@RecruitManagerAddActivity,
                                    CategoryListActivity::class.java)
                    // Opens the category picker for the category type "招聘分类" with an empty
                    // category name; the answer returns under request code 1002.
                    intent.putExtra("categoryType", "招聘分类")
                    intent.putExtra("categoryName", "")
                    startActivityForResult(intent, 1002)
                }
                R.id.recruitCountRel -> recruitCountDialog()

                R.id.submmitBtn//提交
                -> {
                    // Each text field is trimmed of leading and trailing characters up to and
                    // including space, so a field holding only blanks counts as empty.
                    val applyTitleStr = applyTitleEdt!!.text.toString().trim { it <= ' ' }
                    val applyJobDeclarationStr = applyJobDeclarationEdt!!.text.toString().trim { it <= ' ' }
                    val telStr = phoneEdt!!.text.toString().trim { it <= ' ' }
                    val contactNameStr = contactNameEdt!!.text.toString().trim { it <= ' ' }
                    val noteStr = noteEdt!!.text.toString().trim { it <= ' ' }

                    // The checked benefit ids are sent comma-joined in list order, e.g. "201,202",
                    // or an empty string if none is checked.
                    var benefitId = ""
                    if (benefitList != null && benefitList!!.size != 0) {
                        for (i in 0..benefitList!!.size - 1) {
                            if (benefitList!![i].status == 1) {
                                benefitId = if (benefitId == "") "" + benefitList!![i].id else benefitId + "," + benefitList!![i].id
                            }
                        }
                    }

                    // Checks run in a fixed order: the four text fields, then the category,
                    // education, job year, salary and area tags; the first failure shows a toast,
                    // shakes that field and returns without sending anything.
                    if (TextUtils.isEmpty(applyTitleStr)) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "职位名称不能为空", 0)
                        PublicTools.Animshake(applyTitleEdt)
                        return
                    }
                    if (TextUtils.isEmpty(applyJobDeclarationStr)) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "任职要求不能为空", 0)
                        PublicTools.Animshake(applyJobDeclarationEdt)
                        return
                    }
                    if (TextUtils.isEmpty(telStr)) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "电话不能为空", 0)
                        PublicTools.Animshake(phoneEdt)
                        return
                    }
                    if (TextUtils.isEmpty(contactNameStr)) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "联系人不能为空", 0)
                        PublicTools.Animshake(contactNameEdt)
                        return
                    }
                    // A null tag means the selector was never filled, either by a pick, by
                    // onActivityResult or by updateView.
                    if (positionTypeTv!!.tag == null) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "请选职位类别", 0)
                        PublicTools.Animshake(positionTypeRel)
                        return
                    }
                    if (schoolEdt!!.tag == null) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "请选择最高学历", 0)
                        PublicTools.Animshake(schoolRel)
                        return
                    }
                    if (jobYearEdt!!.tag == null) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "请选择工作年限", 0)
                        PublicTools.Animshake(jobyearRel)
                        return
                    }
                    if (salaryTv!!.tag == null) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "请选择薪资待遇", 0)
                        PublicTools.Animshake(salaryRel)
                        return
                    }
                    if (jobAddressEdt!!.tag == null) {
                        ToastView.ToastShow(this@RecruitManagerAddActivity, "请选择期望工作地", 0)
                        PublicTools.Animshake(jobAddressRel)
                        return
                    }
                    // The map is cleared rather than replaced, so the object SupplyMy.getMap
                    // returns stays the same, now holding only the submit fields.
                    if (supplyMap == null) {
                        supplyMap = HashMap()
                    } else {
                        supplyMap!!.clear()
                    }
                    val recruitId = if (demandBean == null) 0 else demandBean!!.id
                    supplyMap!!.put("id", SharedPreFerencesTools.getUserId())
                    supplyMap!!.put("recruit_id", if (demandBean == null) 0 else demandBean!!.id)
                    // dotype is "add" for a new posting (recruitId 0) and "edit" otherwise;
                    // onFinish relies on these two values to close the screen after a success.
                    supplyMap!!.put("dotype", if (recruitId == 0) "add" else "edit")
                    supplyMap!!.put("title", applyTitleStr)
                    supplyMap!!.put("cate_id", if (positionTypeTv!!.tag == null) 0 else positionTypeTv!!.tag as Int)
                    supplyMap!!.put("education", if (schoolEdt!!.text == null) 0 else schoolEdt!!.tag as Int)
                    // Head count is optional, so a missing tag sends 0 instead of blocking submit.
                    supplyMap!!.put("count", if (recruitCountEdt!!.tag == null) 0 else recruitCountEdt!!.tag as Int)
                    supplyMap!!.put("desc", applyJobDeclarationStr)
                    supplyMap!!.put("wages", if (salaryTv!!.tag == null) 0 else salaryTv!!.tag as Int)
                    supplyMap!!.put("benefit", benefitId)
                    supplyMap!!.put("area", if (jobAddressEdt!!.tag == null) 0 else jobAddressEdt!!.tag as Int)
                    supplyMap!!.put("mobile", telStr)
                    supplyMap!!.put("contact", contactNameStr)
                    // valuetime is always sent as 1.
                    supplyMap!!.put("valuetime", 1)
                    supplyMap!!.put("job_year", if (jobYearEdt!!.tag == null) 0 else jobYearEdt!!.tag as Int)
                    supplyMap!!.put("intro", noteStr)

                    // The loading dialog stays up until onFinish or onError dismisses it.
                    showLoadingDialog("正在提交数据，请稍候...")
                    // Reruns the command registered in initData; it reads the refilled supplyMap
                    // through getMap.
                    ZLApplication.getInstance().doCommand("recruit_job_add")
                }
            }
        }
    }


    /**
     * 提交数据
     */
    private inner class SupplyMy : RecruitJobAddCore {

        /**
         * Callback given to the command: it supplies the request map and gets the result of both
         * the "gain" and the submit requests.
         */
        override
        fun onStart(reqMap: Map<String, Any>) {

        }

        override
        /**
         * Returns the live field rather than a snapshot, so each run sends the map's current
         * contents.
         */
        fun getMap(): Map<String, Any>? {
            return supplyMap
        }

        override
        /**
         * code 1 means success; the dotype still in supplyMap picks the branch.
         */
        fun onFinish(code: Int, message: String, jobBean: MyDemandBean) {
            dismissLoadingDialog()
            // After an add or edit succeeds, the screen returns RESULT_OK to its caller and
            // closes, and the server message is shown.
            if (code == 1) {
                if (MapUtil.getString(supplyMap!!, "dotype") == "add"
                        || MapUtil.getString(supplyMap!!, "dotype") == "edit") {
                    val resultIntent = Intent()
                    this@RecruitManagerAddActivity.setResult(Activity.RESULT_OK, resultIntent);
                    finish()
                    ToastView.ToastShow(this@RecruitManagerAddActivity, message, 0)
                } else {
                    // Any other dotype, which in this screen is only "gain", puts the returned
                    // posting into demandBean and copies it into the form.
                    demandBean = jobBean
                    updateView()
                }
            } else {
                // A failed "gain" is silent; only failed add or edit requests show the server
                // message.
                if (MapUtil.getString(supplyMap!!, "dotype") == "add"
                        || MapUtil.getString(supplyMap!!, "dotype") == "edit")
                    ToastView.ToastShow(this@RecruitManagerAddActivity, message, 0)
            }
        }

        /**
         * Errors close the loading dialog and show a message to the user.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            Logger.i("Litest", "请求失败  " + e.message)
            ToastView.ToastShow(this@RecruitManagerAddActivity, "网络异常，请稍后重试", 0)
        }


    }


    /**
     * Receives the results of the area picker (1001) and the category picker (1002) and stores
     * each name as text and each id as tag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // A cancelled picker or one that returns no extras leaves the current selection as it was.
        if (resultCode == Activity.RESULT_OK && mIntent != null && mIntent!!.extras != null) {
            val bundle = mIntent.extras
            if (requestCode == 1001) {// 期望工作地
                val jobAddressStr = bundle!!.getString("areaName")
                // Bundle.getInt returns 0 when "areaId" is missing, so the tag is then 0 and no
                // longer null, and the area check in submit passes.
                val areaId = bundle.getInt("areaId")
                jobAddressEdt!!.text = jobAddressStr
                jobAddressEdt!!.tag = areaId
            } else if (requestCode == 1002) { // 职位类别
                val categoryNameStr = bundle!!.getString("categoryName")
                // As with the area, a missing "categoryId" becomes 0, which still passes the
                // category check.
                val categoryId = bundle.getInt("categoryId")
                positionTypeTv!!.text = categoryNameStr
                positionTypeTv!!.tag = categoryId
                Logger.i("Litest", "获取到类别  " + categoryNameStr + "  " + categoryId)
            }
        }
    }
}
