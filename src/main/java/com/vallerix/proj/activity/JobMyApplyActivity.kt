/*
 * Lists the entries fetched for the current user id in a swipeable list, and lets the user add,
 * edit or delete them. onCreate runs initView, initData and initMonitor in that order, because
 * initData uses the views and menu creator that initView sets up. Requests go through
 * ZLApplication commands registered by key. "my_recruit_list" reads its parameters from subMap
 * through MyRecruit and delivers rows to MyRecruit.onFinish, while "model_del" reads delMap
 * through ModelDel. A successful delete, or a RESULT_OK return from the add screen, runs
 * "my_recruit_list" again so the list and the empty-state tip refresh.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.JobMyApplyAdapter
import com.vallerix.proj.bean.RecruitBean
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.command.detail.MyRecruitListCommand
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.bll.core.MyRecruitListCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

import java.io.Serializable

class JobMyApplyActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null

    private var jobTypeTv: TextView? = null
    private var jobTypeImg: ImageView? = null

    /**
     * Request parameters for the list command, handed to it by MyRecruit.getMap and filled once in
     * initData.
     */
    private var subMap: MutableMap<String, Any>? = null
    private var dataMap: MutableMap<String, Any>? = null
    /**
     * Rows shown by the adapter. It stays null until the first MyRecruit.onFinish, which reuses
     * the same instance on later loads.
     */
    private var list: MutableList<RecruitBean>? = null
    private var adapter: JobMyApplyAdapter? = null

    /**
     * Builds the two swipe buttons for each row via createMenu; their order fixes the menu indexes
     * handled in initMonitor.
     */
    private var menuCreator: SwipeMenuCreator? = null
    private var listView: SwipeMenuListView? = null
    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null
    private var nameTv: TextView? = null
    private var editResumeImg: ImageView? = null
    /**
     * Delete request parameters, refilled on each delete tap just before "model_del" runs and read
     * by ModelDel.getMap.
     */
    private var delMap: MutableMap<String, Any>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_job_my_apply)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "我的求职"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE

        editResumeImg=findViewById<View>(R.id.editResumeImg) as ImageView

        operationBtn = findViewById<View>(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.VISIBLE
        operationBtn!!.setBackgroundResource(R.drawable.icon_add)

        jobTypeTv = findViewById<View>(R.id.jobTypeTv) as TextView
        jobTypeImg = findViewById<View>(R.id.jobTypeImg) as ImageView

        // The cast requires operationBtn's parent to be a RelativeLayout. The button becomes a
        // square of 25 dp per side, converted to pixels by PublicTools.dip2px.
        val lParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams
        val width = PublicTools.dip2px(25)
        lParams.width = width
        lParams.height = width
        operationBtn!!.layoutParams = lParams

        listView = findViewById<View>(R.id.listView) as SwipeMenuListView
        textViewTip = findViewById<View>(R.id.textViewTip) as TextView
        tipLin = findViewById<View>(R.id.tipLin) as LinearLayout
        textViewTip!!.text = resources.getString(R.string.tip_my_job_apply)
        nameTv = findViewById<View>(R.id.nameTv) as TextView

        // The empty-state tip stays hidden until a load result or error decides whether the list
        // is empty.
        tipLin!!.visibility = View.GONE
        menuCreator = SwipeMenuCreator { arg0 -> createMenu(arg0) }
    }

    /**
     * 初始化数据信息
     */
    private fun initData() {
        // Member type drives the header: 1 to 4 pick a label and icon, and any other value picks
        // the fallback. For example, 3 gives "组长" with icon_job_group_leader, and 7 gives "点亮你的身份"
        // with icon_job_light.
        val jobType = SharedPreFerencesTools.getMemberType()

        if (jobType != 0) {
            operationBtn!!.visibility = View.VISIBLE
            nameTv!!.text = SharedPreFerencesTools.getUserName() + "  " + SharedPreFerencesTools.getPhoneNo()//设置名称
            jobTypeTv!!.text = if (jobType == 1) "技工" else if (jobType == 2) "设计师" else if (jobType == 3) "组长" else if (jobType == 4) "管理人" else "点亮你的身份"//设置职称
            when (jobType) {
                1 -> jobTypeImg!!.setImageResource(R.drawable.icon_job_mechanic)
                2 -> jobTypeImg!!.setImageResource(R.drawable.icon_job_designer)
                3 -> jobTypeImg!!.setImageResource(R.drawable.icon_job_group_leader)
                4 -> jobTypeImg!!.setImageResource(R.drawable.icon_job_admin)
                else -> jobTypeImg!!.setImageResource(R.drawable.icon_job_light)
            }
        } else {
            // jobType is 0 in this branch, so the chain resolves to its fallback label.
            jobTypeTv!!.text = if (jobType == 1) "技工" else if (jobType == 2) "设计师" else if (jobType == 3) "组长" else if (jobType == 4) "管理人" else "点亮你的身份"//设置职称
            nameTv!!.text = "请先完善您的简历"
            operationBtn!!.visibility = View.VISIBLE
            jobTypeImg!!.setImageResource(R.drawable.icon_job_light)
        }

        // subMap must be filled before the doCommand below, because the command pulls its
        // parameters through MyRecruit.getMap when it runs.
        if (subMap == null) {
            subMap = HashMap()
        } else {
            subMap!!.clear()
        }
        subMap!!.put("id", SharedPreFerencesTools.getUserId())
        subMap!!.put("start", 0)
        // The query starts at 0 and asks for up to 20000 rows, so all entries arrive in one
        // response and there is no paging.
        subMap!!.put("limit", 20000)

        // list is still null here; the adapter receives the real list in MyRecruit.onFinish.
        adapter = JobMyApplyAdapter(this)
        adapter!!.setData(list)
        listView!!.adapter = adapter
        listView!!.setMenuCreator(menuCreator)

        dataMap = HashMap()
        dataMap!!.put("pageSize", 20000)
        dataMap!!.put("pageNo", 1)
        dataMap!!.put("status", 8)
        // Each command must be registered under its key before doCommand is called with that key;
        // "model_del" is only run later, from the swipe menu.
        ZLApplication.getInstance().addCommand("my_recruit_list", MyRecruitListCommand(MyRecruit()))
        ZLApplication.getInstance().doCommand("my_recruit_list")
        ZLApplication.getInstance().addCommand("model_del",ModelListDelCommand(ModelDel()))

    }

    inner private class MyRecruit : MyRecruitListCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return subMap
        }

        /**
         * Each result replaces the whole list rather than appending to it. Rows are copied in only
         * when code is 1, and then rlist must be non-null because of the !! dereference. Any other
         * code leaves the list empty, so the tip is shown.
         */
        override fun onFinish(code: Int, message: String, rlist: List<RecruitBean>?) {

            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(rlist!!)
            }
            adapter!!.setData(list!!)
            adapter!!.notifyDataSetChanged()
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }

        }

        /**
         * A failure keeps rows from an earlier successful load on screen. The tip appears only
         * when nothing has been loaded, while the toast is shown in every case.
         */
        override fun onError(e: Exception) {
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            }
            ToastView.ToastShow(this@JobMyApplyActivity, "加载失败，请稍后重试!", 0)
        }

    }

    /**
     * 初始化监听信息
     */
    private fun initMonitor() {
        // Each view gets its own Click instance, and all of them dispatch on view id in
        // Click.onClick.
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        editResumeImg!!.setOnClickListener(Click())
        listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            // position indexes list directly, so list must match what the adapter shows. The cast
            // needs RecruitBean to be Serializable for the extra to be put.
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val intent = Intent().setClass(this@JobMyApplyActivity, HrApplyJobActivity::class.java)
                intent.putExtra("recruitBean", list!!.get(position) as Serializable)
                this@JobMyApplyActivity.startActivity(intent)
            }
        }
        listView!!.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            // arg0 is the row position and arg2 the button index, which follows the order in which
            // createMenu adds items: 0 is "修改" and 1 is "删除".
            override fun onMenuItemClick(arg0: Int, arg1: SwipeMenu?, arg2: Int) {
                when (arg2) {
                    0 -> {
                        val intent = Intent().setClass(this@JobMyApplyActivity, JobReleaseApplyActivity::class.java)
                        intent.putExtra("jobBean", list!![arg0] as Serializable);
                        this@JobMyApplyActivity.startActivity(intent);
                    }
                    1 -> {
                        // The response is handled in ModelDel, which reloads the list on success;
                        // the row is not removed locally.
                        if (delMap == null) {
                            delMap = HashMap()
                        } else {
                            delMap!!.clear()
                        }
                        delMap!!.put("id", SharedPreFerencesTools.getUserId())
                        delMap!!.put("list_id", list!![arg0].id)
                        // model_id is sent as the constant 3, along with the user id and the row's
                        // id.
                        delMap!!.put("model_id", 3)
                        ZLApplication.getInstance().doCommand("model_del")
                    }
                }
            }
        })

    }

    /**
     * Buttons are added in order, so the edit item gets index 0 and the delete item index 1; both
     * are 55 dp wide.
     */
    private fun createMenu(arg0: SwipeMenu) {
        val openItem = SwipeMenuItem(
                applicationContext)
        openItem.setBackground(ColorDrawable(Color.rgb(199, 199,
                204)))
        openItem.setTitle("修改")
        openItem.setTitleColor(Color.WHITE)
        openItem.setTitleSize(15)
        openItem.setWidth(PublicTools.dip2px(55))
        arg0.addMenuItem(openItem)
        val deleteItem = SwipeMenuItem(
                applicationContext)
        deleteItem.setBackground(ColorDrawable(Color.RED))
        deleteItem.setTitle("删除")
        deleteItem.setTitleColor(Color.WHITE)
        deleteItem.setTitleSize(15)
        deleteItem.setWidth(PublicTools.dip2px(55))
        arg0.addMenuItem(deleteItem)
    }

    /**
     * Shown when the user has no member type yet; its OK button sends them to set up an identity
     * or a resume.
     */
    private fun showTipDialog() {
        val dialog = ReviewDialog.getGoDialog(this,
                resources.getString(R.string.dialog_my_job_apply_tip))
        val okBtn = dialog.findViewById<View>(R.id.ok) as Button
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Member type is read again at click time. Type 0 opens JobLightIdentityActivity,
                // and any other type opens JobResumePerfectActivity with the type passed as
                // "jobType".
                if (SharedPreFerencesTools.getMemberType()==0){
                    val intent=Intent().setClass(this@JobMyApplyActivity, JobLightIdentityActivity::class.java)
                    this@JobMyApplyActivity.startActivity(intent)
                }else{
                    val intent=Intent().setClass(this@JobMyApplyActivity, JobResumePerfectActivity::class.java)
                    intent.putExtra("jobType", SharedPreFerencesTools.getMemberType())
                    this@JobMyApplyActivity.startActivity(intent)
                }
                dialog.dismiss()
            }
        });
        dialog.show()
    }


    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The keyboard is closed on every click before dispatching on the view id.
            PublicTools.closeBoard(this@JobMyApplyActivity, v)
            when (v.id) {
                R.id.backBtn -> this@JobMyApplyActivity.finish()
                R.id.editResumeImg ->{
                    if (SharedPreFerencesTools.getMemberType()==0){
                        val intent=Intent().setClass(this@JobMyApplyActivity, JobLightIdentityActivity::class.java)
                        this@JobMyApplyActivity.startActivity(intent)
                    }else{
                        val intent=Intent().setClass(this@JobMyApplyActivity, JobResumePerfectActivity::class.java)
                        intent.putExtra("jobType", SharedPreFerencesTools.getMemberType())
                        this@JobMyApplyActivity.startActivity(intent)
                    }
                }

                R.id.operationBtn -> {
                    // Without a member type the user gets the tip dialog instead of the add
                    // screen. Otherwise the add screen starts with request code 1008, which
                    // onActivityResult checks.
                    if (SharedPreFerencesTools.getMemberType()==0){
                        showTipDialog()
                    }else{
                        val intent = Intent().setClass(this@JobMyApplyActivity, JobReleaseApplyActivity::class.java)
                        this@JobMyApplyActivity.startActivityForResult(intent,1008)
                    }
                }

            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // Only a RESULT_OK return from request 1008 reloads; cancelled returns and other request
        // codes leave the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode==1008) {
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            dataMap!!.put("pageSize", 20000)
            dataMap!!.put("pageNo", 1)
            dataMap!!.put("status", 8)
            ZLApplication.getInstance().doCommand("my_recruit_list")
        }
    }

    inner private class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return delMap
        }

        /**
         * Only code 1 triggers a reload through "my_recruit_list"; other codes are dropped without
         * any message.
         */
        override fun onFinish(code: Int, message: String) {
            if (code==1){
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("pageSize", 20000)
                dataMap!!.put("pageNo", 1)
                dataMap!!.put("status", 8)
                ZLApplication.getInstance().doCommand("my_recruit_list")
            }
        }

        override fun onError(e: Exception) {
            // Exceptions during deletion only show a toast; the list is left unchanged.
            ToastView.ToastShow(this@JobMyApplyActivity, "删除失败，请检查网络连接!", 0)
        }

    }

    inner private class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            if (PublicTools.isConnect(this@JobMyApplyActivity)) {
                if (dataMap == null) {
                    dataMap = HashMap()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("pageSize", 20000)
                dataMap!!.put("pageNo", 1)
                dataMap!!.put("status", 8)
                ZLApplication.getInstance().doCommand("my_recruit_list")
            } else {
                ToastView.ToastShow(this@JobMyApplyActivity, "网络连接错误，请检查网络连接!", 0)
            }

        }

    }
}
