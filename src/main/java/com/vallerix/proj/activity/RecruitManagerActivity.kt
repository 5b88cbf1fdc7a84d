/*
 * Shows the signed-in user's recruitment postings in a swipeable list with edit and delete actions
 * and pull-to-refresh. Loading and deleting go through commands registered on the application
 * object under the keys "recruit_job_list" and "recruit_del"; results come back to the inner
 * RecruitManager and ModelDel callbacks, whose getMap returns subMap and delMap respectively.
 * Every reload path (initial load, pull-to-refresh, returning from the add/edit screen with
 * RESULT_OK, successful delete) refills subMap with the same three parameters before calling
 * doCommand. onCreate's call order matters because later steps dereference views and the menu
 * creator set up earlier.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.RecruitMangerAdapter
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.ModelListDelCommand
import com.vallerix.proj.bll.command.detail.RecruitJobListCommand
import com.vallerix.proj.bll.core.ModelListDelCore
import com.vallerix.proj.bll.core.RecruitJobListCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.io.Serializable

class RecruitManagerActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null
    private var listView: SwipeMenuListView? = null
    private var builder: DisplayImageOptions.Builder? = null
    private var adapter: RecruitMangerAdapter? = null
    /**
     * Stays null until the first successful onFinish; after that the same list object is cleared
     * and refilled on each load rather than replaced.
     */
    private var list: MutableList<MyDemandBean>? = null
    /**
     * List request parameters, handed to the list command through RecruitManager.getMap; rebuilt
     * before every doCommand("recruit_job_list").
     */
    private var subMap: MutableMap<String, Any>? = null
    /**
     * Delete request parameters, filled only when the delete menu item is tapped and returned by
     * ModelDel.getMap.
     */
    private var delMap: MutableMap<String, Any>? = null
    private var typeMap: MutableMap<String, Any>? = null
    /**
     * Created in initView and attached to listView in initData, so initView has to run first.
     */
    private var menuCreator: SwipeMenuCreator? = null
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruit_manager)
        // initData and initMonitor use the views and menuCreator assigned here with !!, so
        // changing this order would throw a NullPointerException.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "招聘管理"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById<View>(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.VISIBLE
        operationBtn!!.setBackgroundResource(R.drawable.icon_add)
        // The cast assumes the button's parent in the layout is a RelativeLayout; any other parent
        // type would throw ClassCastException.
        val lParams = operationBtn!!.layoutParams as RelativeLayout.LayoutParams
        lParams.width = PublicTools.dip2px(25)
        lParams.height = PublicTools.dip2px(25)
        operationBtn!!.layoutParams = lParams
        listView = findViewById<View>(R.id.listView) as SwipeMenuListView
        textViewTip = findViewById<View>(R.id.textViewTip) as TextView
        textViewTip!!.text = resources.getString(R.string.tip_recruit_manager)
        tipLin = findViewById<View>(R.id.tipLin) as LinearLayout
        // The empty-state tip stays hidden until a load result leaves the list with zero rows.
        tipLin!!.visibility = View.GONE
        swipeLayout = findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout
        swipeLayout!!.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light
        )
        // The swipe library calls this for each row menu; delegating to createMenu gives every row
        // the same two items.
        menuCreator = object : SwipeMenuCreator {
            override fun create(arg0: SwipeMenu) {
                createMenu(arg0)
            }
        }
    }

    private fun updateView() {}
    private fun initData() {
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(10))
        if (subMap == null) {
            subMap = HashMap()
        } else {
            subMap!!.clear()
        }
        subMap!!["id"] = SharedPreFerencesTools.getUserId()
        subMap!!["start"] = 0
        // start 0 with limit 20000 asks for everything in one page, so this screen does no paging.
        subMap!!["limit"] = 20000
        adapter = RecruitMangerAdapter(this)
        // On first creation list is still null here; onFinish later passes the filled list to the
        // adapter again.
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        listView!!.setMenuCreator(menuCreator)
        // This dialog is dismissed in RecruitManager.onFinish or onError, whichever the list
        // command reports.
        showLoadingDialog("正在加载数据，请稍候...")
        ZLApplication.getInstance()
                .addCommand("recruit_job_list", RecruitJobListCommand(RecruitManager()))
        ZLApplication.getInstance().doCommand("recruit_job_list")
        // Only registered here; the delete command runs later, when the delete menu item is
        // tapped.
        ZLApplication.getInstance().addCommand("recruit_del", ModelListDelCommand(ModelDel()))
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // When offline, the spinner is stopped right away, otherwise it would keep spinning
            // with no request in flight.
            if (PublicTools.isConnect(this@RecruitManagerActivity)) {
                if (subMap == null) {
                    subMap = HashMap()
                } else {
                    subMap!!.clear()
                }
                subMap!!["id"] = SharedPreFerencesTools.getUserId()
                subMap!!["start"] = 0
                subMap!!["limit"] = 20000
                ZLApplication.getInstance().doCommand("recruit_job_list")
            } else {
                swipeLayout!!.isRefreshing = false
                ToastView.ToastShow(this@RecruitManagerActivity, "网络连接错误，请检查网络连接!",
                        0)
            }
        }
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!
                .setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
                    override fun onMenuItemClick(arg0: Int, arg1: SwipeMenu, arg2: Int) {
                        // arg2 is the menu item index in the order createMenu adds them (0 edit, 1
                        // delete); arg0 is the row position, used directly as the index into list.
                        when (arg2) {
                            0 -> {
                                val intent1 = Intent().setClass(
                                        this@RecruitManagerActivity,
                                        RecruitManagerAddActivity::class.java)
                                // The chosen posting goes to the edit screen as a Serializable
                                // extra; request code 1008 is shared with the add button so
                                // onActivityResult reloads after either one.
                                intent1.putExtra("designNeedBean", list!![arg0] as Serializable)
                                startActivityForResult(intent1, 1008)
                            }
                            1 -> {
                                if (delMap == null) {
                                    delMap = HashMap()
                                } else {
                                    delMap!!.clear()
                                }
                                delMap!!["id"] = SharedPreFerencesTools.getUserId()
                                delMap!!["list_id"] = list!![arg0].id
                                delMap!!["model_id"] = 2
                                // No loading dialog is shown for delete; the outcome is handled in
                                // ModelDel.
                                ZLApplication.getInstance().doCommand("recruit_del")
                            }
                        }
                    }
                })
    }

    private inner class RecruitManager : RecruitJobListCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        /**
         * Any code other than 1 leaves list empty after the clear, so a failed load shows the
         * empty tip instead of old rows; for example, 5 rows then code 0 gives 0 rows and a
         * visible tip.
         */
        override fun onFinish(code: Int, message: String, demandList: MutableList<MyDemandBean>) {
            dismissLoadingDialog()
            swipeLayout!!.isRefreshing = false
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(demandList)
            }
            // The adapter is given list again because the call in initData may have passed null.
            adapter!!.setData(list)
            adapter!!.notifyDataSetChanged()
            if (list == null || list!!.size == 0) {
                tipLin!!.visibility = View.VISIBLE
            } else {
                tipLin!!.visibility = View.GONE
            }
        }

        /**
         * Unlike onFinish, an error leaves the current rows and tip visibility as they were and
         * only shows a toast.
         */
        override fun onError(e: Exception) {
            swipeLayout!!.isRefreshing = false
            dismissLoadingDialog()
            ToastView.ToastShow(this@RecruitManagerActivity, "加载失败，请稍后重试!", 0)
        }

        override fun getMap(): MutableMap<String, Any>? = subMap
    }

    /**
     * The order of addMenuItem calls fixes the indices checked in onMenuItemClick: edit is 0,
     * delete is 1.
     */
    private fun createMenu(arg0: SwipeMenu) {
        val menuItem1 = SwipeMenuItem(applicationContext)
        menuItem1.background = ColorDrawable(Color.rgb(0xC7, 0xC7, 0xCC))
        menuItem1.title = "修改"
        menuItem1.titleColor = Color.WHITE
        menuItem1.titleSize = 15
        // Both items are 55 dp wide, converted to pixels.
        menuItem1.width = PublicTools.dip2px(55)
        arg0.addMenuItem(menuItem1)
        val menuItem2 = SwipeMenuItem(applicationContext)
        menuItem2.background = ColorDrawable(Color.RED)
        menuItem2.title = "删除"
        menuItem2.titleColor = Color.WHITE
        menuItem2.titleSize = 15
        menuItem2.width = PublicTools.dip2px(55)
        arg0.addMenuItem(menuItem2)
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The soft keyboard is closed before handling either button.
            PublicTools.closeBoard(this@RecruitManagerActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
                R.id.operationBtn -> {
                    val intent = Intent().setClass(this@RecruitManagerActivity,
                            RecruitManagerAddActivity::class.java)
                    // Opened without an extra, unlike the edit path, which passes the chosen
                    // posting.
                    startActivityForResult(intent, 1008)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // Only RESULT_OK triggers a reload; a cancelled add or edit leaves the list untouched.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1008 -> {
                    if (subMap == null) {
                        subMap = HashMap()
                    } else {
                        subMap!!.clear()
                    }
                    subMap!!["id"] = SharedPreFerencesTools.getUserId()
                    subMap!!["start"] = 0
                    subMap!!["limit"] = 20000
                    ZLApplication.getInstance().doCommand("recruit_job_list")
                }
            }
        }
    }

    private inner class ModelDel : ModelListDelCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        /**
         * On success the whole list is fetched again instead of removing the row locally; on
         * failure the server message is shown as is.
         */
        override fun onFinish(code: Int, message: String) {
            if (code == 1) {
                if (subMap == null) {
                    subMap = HashMap()
                } else {
                    subMap!!.clear()
                }
                subMap!!["id"] = SharedPreFerencesTools.getUserId()
                subMap!!["start"] = 0
                subMap!!["limit"] = 20000
                ZLApplication.getInstance().doCommand("recruit_job_list")
            } else {
                ToastView.ToastShow(this@RecruitManagerActivity, message,
                        0)
            }
        }

        /**
         * Exceptions from the delete request only show a toast; the list is not reloaded.
         */
        override fun onError(e: Exception) {
            ToastView.ToastShow(this@RecruitManagerActivity, "删除失败，请检查网络连接!", 0)
        }
        override fun getMap(): MutableMap<String, Any>? = delMap
    }
}
