/*
 * A form screen for creating or editing a job-seeking entry. On create it binds the views, loads
 * the area and dictionary lists from the local SQLite store and fills in defaults. It then
 * registers a "my_recruit" command whose MyRecruit callback reads the shared dataMap. If a
 * RecruitBean came in the intent, the first request has dotype "gain" to fetch its details;
 * otherwise dotype is empty. Submit rewrites dataMap with dotype "add" or "edit" and runs the same
 * command. Chosen ids live in view tags, benefit choices in each DictBean's status, and onFinish
 * either closes with RESULT_OK or refills the form from the returned bean.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.app.Dialog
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

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.DictListAdapter
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.bean.RecruitBean
import com.vallerix.proj.bll.command.detail.MyRecruitCommand
import com.vallerix.proj.bll.core.MyRecruitCore
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBDictInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

class JobReleaseApplyActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var submmitBtn: Button? = null

    private var applyTitleEdt: EditText? = null
    private var phoneEdt: EditText? = null
    private var emailEdt: EditText? = null
    private var jobTypeEdt: EditText? = null
    private var jobAddressEdt: TextView? = null
    private var salaryTv: TextView? = null
    private var applyJobDeclarationEdt: EditText? = null
    private var validTimeTv: TextView? = null
    private var noteEdt: EditText? = null

    /**
     * Pixel width of the default display, set in initData and used by setBenefitView to size the
     * benefit cells; it stays 0 until initData runs.
     */
    private var screenWidth: Int = 0

    private var salaryRel: RelativeLayout? = null
    private var validTimeRel: RelativeLayout? = null
    private var jobAddressRel: RelativeLayout? = null
    private var benefitRel: LinearLayout? = null


    /**
     * Request parameters shared by initData, the submit click and MyRecruit.getMap. They are
     * cleared and refilled before each doCommand, and their "dotype" tells onFinish and onError
     * which kind of request just ended.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private var jobAddressList: List<AreaBean>? = null
    private var salaryList: List<DictBean>? = null
    /**
     * Each item's status field holds its checked state (1 checked, 0 not). The checkboxes write it
     * and submit reads it.
     */
    private var benefitList: List<DictBean>? = null
    private var validTimeList: List<DictBean>? = null

    /**
     * The entry being edited, taken from the "jobBean" extra or replaced by the bean returned from
     * the "gain" fetch; null means a new entry.
     */
    private var jobBean: RecruitBean? = null

    /**
     * initView must run before initData, because initData writes into the bound views; listeners
     * are attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_apply_release)
        initView()
        initData()
        initMonitor()
    }

    /**
     * Each lookup casts to the expected widget type, so a layout whose id is missing or has a
     * different view type throws here.
     */
    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "发布求职"

        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE

        submmitBtn = findViewById<View>(R.id.submmitBtn) as Button

        applyTitleEdt = findViewById<View>(R.id.applyTitleEdt) as EditText
        phoneEdt = findViewById<View>(R.id.phoneEdt) as EditText
        emailEdt = findViewById<View>(R.id.emailEdt) as EditText
        jobTypeEdt = findViewById<View>(R.id.jobTypeEdt) as EditText
        jobAddressEdt = findViewById<View>(R.id.jobAddressEdt) as TextView
        salaryTv = findViewById<View>(R.id.salaryTv) as TextView
        applyJobDeclarationEdt = findViewById<View>(R.id.applyJobDeclarationEdt) as EditText
        validTimeTv = findViewById<View>(R.id.validTimeTv) as TextView
        noteEdt = findViewById<View>(R.id.noteEdt) as EditText

        salaryRel = findViewById<View>(R.id.salaryRel) as RelativeLayout
        validTimeRel = findViewById<View>(R.id.validTimeRel) as RelativeLayout
        jobAddressRel = findViewById<View>(R.id.jobAddressRel) as RelativeLayout
        benefitRel = findViewById<View>(R.id.benefitRel) as LinearLayout


    }

    private fun initData() {
        val width = windowManager.defaultDisplay.width
        screenWidth = width

        if (intent.extras != null) {
            // Any extras present must carry a RecruitBean under "jobBean"; the non-null cast fails
            // otherwise.
            jobBean = intent.extras!!.get("jobBean") as RecruitBean
        }

        // This runs before the lists below are loaded, so when editing, its setBenefitView call
        // sees benefitList as null and only clears the container; the grid is really built further
        // down.
        updateView()

        // The empty clause loads every area, while the dictionary queries below append a raw where
        // clause that picks entries by their title column.
        jobAddressList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")
        salaryList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='工资待遇'")
        benefitList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='职位福利'")
        validTimeList = SQLiteDBDictInfo.getDictList(SQLiteDBHelper.getInstance(), " where title='有效时间'")

        setBenefitView()

        // Salary default: with no dictionary entries the text is blanked and the tag set to 0.
        // Otherwise the first entry is used only while the tag is still null, so a wagesId set by
        // updateView for an edited bean is kept.
        if (salaryList == null || salaryList!!.size == 0) {
            salaryTv!!.text = ""
            salaryTv!!.tag = 0
        } else if (salaryTv!!.tag == null) {
            salaryTv!!.text = salaryList!![0].name
            salaryTv!!.tag = salaryList!![0].id
        }

        if (validTimeList == null || validTimeList!!.size == 0) {
            validTimeTv!!.text = ""
            validTimeTv!!.tag = 0
        } else if (validTimeTv!!.tag == null) {
            validTimeTv!!.text = validTimeList!![0].name
            validTimeTv!!.tag = validTimeList!![0].id
        }

        // Address gets no default; only an empty area list forces tag 0. Otherwise the tag stays
        // null unless updateView set it, and submit maps null to 0.
        if (jobAddressList == null || jobAddressList!!.size == 0) {
            jobAddressEdt!!.text = ""
            jobAddressEdt!!.tag = 0
        }

        // Prefills the stored phone number only when the field is empty, so a mobile already set
        // from jobBean wins.
        if (TextUtils.isEmpty(phoneEdt!!.text)) {
            phoneEdt!!.setText(SharedPreFerencesTools.getPhoneNo())
        }


        if (dataMap == null) {
            dataMap = HashMap()
        } else {
            dataMap!!.clear()
        }
        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
        // A missing bean means id 0 and an empty dotype, while a passed bean means a "gain" fetch.
        // Both take the non-add/edit branch of onFinish, so a successful reply refills the form
        // and a failure stays silent.
        val jobId = if (jobBean == null) 0 else jobBean!!.id
        dataMap!!["recruit_id"] = jobId
        dataMap!!["dotype"] = if (jobBean == null) "" else "gain"

        // Registers the callback under the key "my_recruit" and runs it at once with the request
        // built above; the submit click later runs it again by the same key.
        ZLApplication.getInstance().addCommand("my_recruit", MyRecruitCommand(MyRecruit()))
        ZLApplication.getInstance().doCommand("my_recruit")

    }

    /**
     * Each view gets its own Click instance, and onClick dispatches on the clicked view's id.
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        submmitBtn!!.setOnClickListener(Click())
        jobAddressRel!!.setOnClickListener(Click())
        salaryRel!!.setOnClickListener(Click())
        validTimeRel!!.setOnClickListener(Click())
    }

    /**
     * Builds rows of three benefit cells inside benefitRel. It clears the container first, so
     * repeated calls from updateView rebuild the grid rather than add to it.
     */
    private fun setBenefitView() {
        val screen_width = screenWidth
        val row_count = 3
        benefitRel!!.removeAllViews()

        if (benefitList == null || benefitList!!.size == 0) {
            return
        }
        var linear: LinearLayout
        var rechargeLin: LinearLayout
        val rechargeLinParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        //这里计算有几个LinearLayout布局
        val size = benefitList!!.size
        // Row count is round(size / 3 + 0.5). For example, 7 items give round(2.83) = 3 rows and 4
        // items give round(1.83) = 2 rows.
        val forSize = Math.round(size.toDouble() / row_count + 0.5).toInt()
        for (i in 0 until forSize) {
            linear = LinearLayout(this)
            linear.orientation = LinearLayout.HORIZONTAL
            linear.gravity = Gravity.CENTER_HORIZONTAL
            // Row i covers indices i*3 to i*3+2, and the break stops at the end of the list in the
            // last row.
            for (j in i * row_count until i * row_count + row_count) {
                if (j >= benefitList!!.size) {
                    break
                }
                //获得填充对象
                rechargeLin = LayoutInflater.from(this).inflate(
                    R.layout.view_benefit,
                    null
                ) as LinearLayout
                val benefitNameTv = rechargeLin.findViewById<View>(R.id.benefitNameTv) as TextView
                val benefitCheck = rechargeLin.findViewById<View>(R.id.benefitCheck) as CheckBox
                benefitNameTv.text = benefitList!![j].name

                // Preselects benefits found in the edited bean's benefitList, whose entries are
                // maps read by their "id" key. setChecked is called before the change listener is
                // attached, so status is set to 1 directly here.
                if (jobBean != null && jobBean!!.benefitList != null && jobBean!!.benefitList!!.size != 0) {
                    for (k in jobBean!!.benefitList!!.indices) {
                        val id = MapUtil.getInt(jobBean!!.benefitList!![k], "id")

                        if (id == benefitList!![j].id) {
                            benefitCheck.setChecked(true)
                            benefitList!![j].status = 1
                            break
                        }
                    }
                }

                // Captures this cell's index for the change listener below.
                val finalJ = j
                // A tap anywhere on the cell flips the checkbox, which then fires the change
                // listener.
                rechargeLin.setOnClickListener(ToggleCheckListener(benefitCheck))
                benefitCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(
                        buttonView: CompoundButton?,
                        isChecked: Boolean
                    ) {
                        Logger.i("Litest", "福利选中")
                        // Keeps the matching DictBean's status in step with the checkbox; submit
                        // reads only these status values.
                        if (isChecked) {
                            benefitList!![finalJ].status = 1
                        } else {
                            benefitList!![finalJ].status = 0
                        }
                    }
                })

                linear.addView(rechargeLin)
                // The cell was inflated with no root, so addView gave it the parent LinearLayout's
                // default params, which makes this cast hold.
                val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                // Each cell gets a third of the screen minus 20dp. For example, on a 1080px screen
                // where dip2px(20) returns 60, each cell is (1080 - 60) / 3 = 340px, with 3dp
                // margins on either side.
                val width = (screen_width - PublicTools.dip2px(20)) / row_count
                lParams.width = width
                lParams.setMargins(PublicTools.dip2px(3), 0, PublicTools.dip2px(3), 0)
                lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                rechargeLin.layoutParams = lParams
            }
            // Each row fills the container width and wraps its height.
            benefitRel!!.addView(linear, rechargeLinParam)
        }


    }


    /**
     * A bean with id 0 carries only a job type, so only that field is filled. Any other id fills
     * every field and the id tags (area, wages, valid time) and rebuilds the benefit grid. Email
     * and mobile are copied in both cases.
     */
    private fun updateView() {
        if (jobBean != null) {
            if (jobBean!!.id == 0) {
                jobTypeEdt!!.setText(jobBean!!.job_type)
            } else {
                //标题
                applyTitleEdt!!.setText(jobBean!!.title)
                jobTypeEdt!!.setText(jobBean!!.job_type)
                //工作地点
                jobAddressEdt!!.text = jobBean!!.areaName
                jobAddressEdt!!.tag = jobBean!!.area
                //工资待遇
                salaryTv!!.text = jobBean!!.wagesName
                salaryTv!!.tag = jobBean!!.wagesId

                //求职宣言
                applyJobDeclarationEdt!!.setText(jobBean!!.desc)
                //有效天数
                validTimeTv!!.text = jobBean!!.valuetimeName
                validTimeTv!!.tag = jobBean!!.valuetimeId

                //福利
                setBenefitView()
            }

            emailEdt!!.setText(jobBean!!.email)
            phoneEdt!!.setText(jobBean!!.mobile)
        }
    }

    /**
     * Callback for the "my_recruit" command. getMap hands over the live dataMap, so whatever was
     * written into it just before doCommand is what gets sent.
     */
    private inner class MyRecruit : MyRecruitCore {

        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, recruitBean: RecruitBean) {
            dismissLoadingDialog()

            if (code == 1) {

                // A successful add or edit returns RESULT_OK to the caller, closes this screen and
                // shows the server message.
                if (MapUtil.getString(dataMap!!, "dotype") == "add" || MapUtil.getString(dataMap!!, "dotype") == "edit") {
                    //发布 和 编辑
                    val _intent = Intent()
                    setResult(Activity.RESULT_OK, _intent)
                    finish()
                    ToastView.ToastShow(this@JobReleaseApplyActivity, message, 0)
                } else {
                    // A successful fetch adopts the returned bean and refills the form. This time
                    // the lists are loaded, so setBenefitView can preselect its benefits.
                    jobBean = recruitBean
                    updateView()
                }


            } else {
                // A failed add or edit shows the server message; a failed fetch shows nothing.
                if (MapUtil.getString(dataMap!!, "dotype") == "add" || MapUtil.getString(dataMap!!, "dotype") == "edit") {
                    //发布 和 编辑
                    ToastView.ToastShow(this@JobReleaseApplyActivity, message, 0)
                }
            }
        }

        /**
         * Dismisses the loading dialog in every case, but shows the generic failure toast only for
         * add or edit requests.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            if (MapUtil.getString(dataMap!!, "dotype") == "add" || MapUtil.getString(dataMap!!, "dotype") == "edit") {
                ToastView.ToastShow(this@JobReleaseApplyActivity, "提交失败，请重试", 0)
            }
        }

    }

    /**
     * Shows the areas as a tree in a list dialog. Tapping a leaf writes its name, prefixed by up
     * to two ancestor names, into the address field and stores the node id in its tag. For
     * example, grandparent "A", parent "B" and leaf "C" give "ABC".
     */
    private fun showJobAddressDialog() {
        if (jobAddressList == null || jobAddressList!!.size == 0) {
            ToastView.ToastShow(this@JobReleaseApplyActivity, "暂无信息可选", 0)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView


            var mAdapter: TreeListViewAdapter<*>? = null
            try {
                mAdapter = SimpleTreeAdapter(listView, this@JobReleaseApplyActivity, jobAddressList, 0)

                mAdapter.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                    override fun onClick(node: Node, position: Int) {
                        if (node.isLeaf()) {

                            var valueStr = ""
                            if (null != node.parent) {
                                if (null != node.parent.parent) {
                                    valueStr = valueStr + node.parent.parent.name
                                }
                                valueStr = valueStr + node.parent.name
                            }

                            valueStr = valueStr + node.name
                            jobAddressEdt!!.text = valueStr
                            jobAddressEdt!!.tag = node.id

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
    }

    /**
     * The adapter is given salaryList itself, so the clicked position indexes straight into it for
     * the name and the id tag.
     */
    private fun showSalaryDialog() {
        if (salaryList == null || salaryList!!.size == 0) {
            ToastView.ToastShow(this@JobReleaseApplyActivity, "暂无信息可选", 0)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            val mAdapter = DictListAdapter(this)
            mAdapter.setData(salaryList)
            listView.adapter = mAdapter
            listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                    salaryTv!!.text = salaryList!![arg2].name
                    salaryTv!!.tag = salaryList!![arg2].id
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
    }

    /**
     * Same pattern as the salary picker, applied to the valid-time list and its text view.
     */
    private fun showValidTimeDialog() {
        if (validTimeList == null || validTimeList!!.size == 0) {
            ToastView.ToastShow(this@JobReleaseApplyActivity, "暂无信息可选", 0)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            val mAdapter = DictListAdapter(this)
            mAdapter.setData(validTimeList)
            listView.adapter = mAdapter
            listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                    validTimeTv!!.text = validTimeList!![arg2].name
                    validTimeTv!!.tag = validTimeList!![arg2].id
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
    }

    /**
     * Picking an item here only closes the dialog; the benefit choices recorded at submit come
     * from the checkbox grid.
     */
    private fun showBenefitDialog() {
        if (benefitList == null || benefitList!!.size == 0) {
            ToastView.ToastShow(this@JobReleaseApplyActivity, "暂无信息可选", 0)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            val mAdapter = DictListAdapter(this)
            mAdapter.setData(benefitList)
            listView.adapter = mAdapter
            listView.onItemClickListener = DismissOnItemClickListener(dialog)
            dialog.show()
        }
    }


    /**
     * Hides the soft keyboard before handling any click.
     */
    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            PublicTools.closeBoard(this@JobReleaseApplyActivity, v)
            when (v.id) {
                R.id.submmitBtn -> {
                    // Trimming with it <= ' ' strips spaces and control characters from both ends.
                    val titleStr = applyTitleEdt!!.text.toString().trim { it <= ' ' }
                    val phoneStr = phoneEdt!!.text.toString().trim { it <= ' ' }
                    val emailStr = emailEdt!!.text.toString().trim { it <= ' ' }
                    val jobTypeStr = jobTypeEdt!!.text.toString().trim { it <= ' ' }
                    val jobAddressStr = jobAddressEdt!!.text.toString().trim { it <= ' ' }
                    val salaryStr = salaryTv!!.text.toString().trim { it <= ' ' }
                    val applyJobDeclarationStr = applyJobDeclarationEdt!!.text.toString().trim { it <= ' ' }
                    val validTimeStr = validTimeTv!!.text.toString().trim { it <= ' ' }
                    val noteStr = noteEdt!!.text.toString().trim { it <= ' ' }

                    // Joins the ids of checked benefits with commas. For example, checked ids 2, 5
                    // and 9 give "2,5,9", and none checked gives "".
                    var benefitId = ""
                    if (benefitList != null && benefitList!!.size != 0) {
                        for (i in benefitList!!.indices) {
                            if (benefitList!![i].status == 1) {
                                if (benefitId == "") {
                                    benefitId = benefitId + benefitList!![i].id.toString() + ""
                                } else {
                                    benefitId = benefitId + "," + benefitList!![i].id
                                }
                            }
                        }
                    }
                    Logger.i("Litest", "福利选中为  " + benefitId)

                    // Only title, phone and job type are required, checked in that order; the
                    // first empty one gets a toast and a shake animation, and nothing is sent.
                    if (TextUtils.isEmpty(titleStr)) {
                        ToastView.ToastShow(this@JobReleaseApplyActivity, "标题不能为空", 0)
                        PublicTools.Animshake(applyTitleEdt)
                    } else if (TextUtils.isEmpty(phoneStr)) {
                        ToastView.ToastShow(this@JobReleaseApplyActivity, "手机号码不能为空", 0)
                        PublicTools.Animshake(phoneEdt)
                    } else if (TextUtils.isEmpty(jobTypeStr)) {
                        ToastView.ToastShow(this@JobReleaseApplyActivity, "工种不能为空", 0)
                        PublicTools.Animshake(jobTypeEdt)
                    } else {

                        if (dataMap == null) {
                            dataMap = HashMap()
                        } else {
                            dataMap!!.clear()
                        }
                        showLoadingDialog(resources.getString(R.string.sub_data_tip))
                        val jobId = if (jobBean == null) 0 else jobBean!!.id
                        dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                        // jobId 0 means "add" and any other id means "edit". A bean that carried
                        // only a job type (id 0) is therefore sent as a new entry.
                        dataMap!!["dotype"] = if (jobId == 0) "add" else "edit"
                        dataMap!!["recruit_id"] = jobId
                        dataMap!!["title"] = titleStr
                        dataMap!!["mobile"] = phoneStr
                        dataMap!!["email"] = emailStr
                        // Tags must hold Int ids for these casts; an unset tag is sent as 0.
                        val job_areaId = if (jobAddressEdt!!.tag == null) 0 else jobAddressEdt!!.tag as Int
                        dataMap!!["area"] = job_areaId
                        val salaryId = if (salaryTv!!.tag == null) 0 else salaryTv!!.tag as Int
                        dataMap!!["wages"] = salaryId
                        val validTimeId = if (validTimeTv!!.tag == null) 0 else validTimeTv!!.tag as Int
                        dataMap!!["valuetime"] = validTimeId
                        dataMap!!["benefit"] = benefitId
                        // The contact field is filled with the same value as the mobile number.
                        dataMap!!["contactor"] = phoneStr
                        dataMap!!["desc"] = applyJobDeclarationStr
                        dataMap!!["bei"] = noteStr

                        // Reruns the command registered in initData; MyRecruit.getMap now returns
                        // the submit parameters.
                        ZLApplication.getInstance().doCommand("my_recruit")
                    }
                }
                R.id.backBtn -> finish()
                R.id.jobAddressRel -> {
                    // Opens the area picker with type 0; request code 1001 is matched in
                    // onActivityResult.
                    val intent1 = Intent().setClass(this@JobReleaseApplyActivity, AreaAllActivity::class.java)
                    intent1.putExtra("type", 0)
                    this@JobReleaseApplyActivity.startActivityForResult(
                        intent1,
                        1001
                    )
                }

                R.id.salaryRel -> showSalaryDialog()
                R.id.benefitRel -> showBenefitDialog()
                R.id.validTimeRel -> showValidTimeDialog()
            }
        }

    }


    /**
     * Acts only on RESULT_OK results that carry extras. For code 1001 it stores the picked area
     * name as the text and its id as the tag; getInt gives 0 if "areaId" is absent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        if (resultCode == Activity.RESULT_OK) {
            if (mIntent != null && mIntent.extras != null) {
                val bundle = mIntent.extras!!

                when (requestCode) {
                    1001 -> {
                        val areaStr = bundle.getString("areaName")
                        val areaId = bundle.getInt("areaId")
                        jobAddressEdt!!.text = areaStr
                        jobAddressEdt!!.tag = areaId
                        Logger.i("Litest", "获取到地区  " + areaStr + "  " + areaId)
                    }
                }

            }
        }
    }


    /**
     * Flips the checkbox on a tap, which in turn triggers its change listener and updates the
     * benefit's status.
     */
    private class ToggleCheckListener(internal var benefitCheck: CheckBox) : View.OnClickListener {

        override fun onClick(view: View) {
            benefitCheck.setChecked(!benefitCheck.isChecked())//反选
        }
    }

    /**
     * Closes the dialog on any item tap without recording the choice.
     */
    private class DismissOnItemClickListener(internal var dialog: Dialog) : AdapterView.OnItemClickListener {

        override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
            dialog.dismiss()
        }
    }


}
