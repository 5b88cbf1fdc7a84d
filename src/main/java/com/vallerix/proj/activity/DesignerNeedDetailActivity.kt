/*
 * Shows a recruitment detail screen from a DesignerNeedBean passed in the launching intent, then
 * sends a "gain" request through the application's command registry to refresh it. onCreate calls
 * initView, initData and initMonitor in that order. The inner SupplyMy class supplies the request
 * map from the shared supplyMap field and receives the result, which it merges into demandBean
 * before redrawing. Click switches detailLin between two inflated layouts and toggles the matching
 * tab icons.
 */
package com.vallerix.proj.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.RecommandAdapter
import com.vallerix.proj.bean.DesignerNeedBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.RecruitJobAddCommand
import com.vallerix.proj.bll.core.RecruitJobAddCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.MyListView
import com.vallerix.proj.view.ToastView

import java.util.ArrayList
import java.util.HashMap

class DesignerNeedDetailActivity : BaseActivity() {
    private var title: TextView? = null
    private var backBtn: Button? = null
    private var demandLin: RelativeLayout? = null   //需求
    private var askBuyLin: RelativeLayout? = null   //求购
    private var text1: TextView? = null     //左图标
    private var text2: TextView? = null     //右图标
    private var productImg: ImageView? = null     //成品
    private var telImg: ImageView? = null     //联系方式

    private var listView: MyListView? = null
    private var childListView: MyListView? = null
    private var adapter: RecommandAdapter? = null
    /**
     * Holds two empty maps, so the adapter gets two rows; the same list backs both list views.
     */
    private var list: MutableList<MutableMap<String, Any?>>? = null
    /**
     * Request parameters that SupplyMy.getMap returns; its "dotype" value also decides in onFinish
     * whether the screen closes.
     */
    private var supplyMap: MutableMap<String, Any?>? = null

    //供应布局
    private var detailLin: LinearLayout? = null
    /**
     * demandView and shopView are inflated once, and only one of them is attached to detailLin at
     * a time.
     */
    private var demandView: View? = null
    private var shopView: View? = null

    private var detailTitleTv: TextView? = null
    private var detailDescTv: TextView? = null
    private var locationTv: TextView? = null
    private var nickNameTv: TextView? = null
    private var photoImg: ImageView? = null
    private var classTv: TextView? = null
    private var descTv: TextView? = null
    private var demandBean: DesignerNeedBean? = null
    private var dataMap: MutableMap<String, Any?>? = null
    /**
     * Display options for the photo: disk caching plus rounded corners of radius 200.
     */
    private var builder: DisplayImageOptions.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_need_detail)

        // Order matters: initData and initMonitor dereference views with !!, and only initView
        // assigns them.
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        listView = findViewById(R.id.listView) as MyListView
        title = findViewById(R.id.title) as TextView
        title!!.text = "招聘详情"
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE

        demandLin = findViewById(R.id.demandLin) as RelativeLayout
        askBuyLin = findViewById(R.id.askBuyLin) as RelativeLayout

        text1 = findViewById(R.id.text1) as TextView
        text2 = findViewById(R.id.text2) as TextView
        productImg = findViewById(R.id.productImg) as ImageView
        telImg = findViewById(R.id.telImg) as ImageView
        // Hidden at start to match the demand tab that initData shows first through
        // setDetailView(0).
        telImg!!.visibility = View.GONE

        detailLin = findViewById(R.id.detailLin) as LinearLayout
        // These are inflated with no parent, so each root's layout params are not applied until
        // addView attaches it.
        demandView = LayoutInflater.from(this).inflate(R.layout.view_demand_desc, null)
        shopView = LayoutInflater.from(this).inflate(R.layout.view_demand_shop_desc, null)
        // childListView and descTv belong to the inflated views, not the activity layout, so they
        // are looked up there.
        childListView = shopView!!.findViewById(R.id.childListView) as MyListView
        detailTitleTv = findViewById(R.id.detailTitleTv) as TextView
        detailDescTv = findViewById(R.id.detailDescTv) as TextView
        locationTv = findViewById(R.id.locationTv) as TextView
        nickNameTv = findViewById(R.id.nickNameTv) as TextView
        photoImg = findViewById(R.id.photoImg) as ImageView
        classTv = findViewById(R.id.classTv) as TextView
        descTv = demandView!!.findViewById(R.id.descTv) as TextView
    }

    private fun initData() {
        builder = DisplayImageOptions.Builder()
        builder!!.cacheOnDisk(true)
        builder!!.displayer(RoundedBitmapDisplayer(200))

        if (intent.extras != null) {
            // If there are no extras, demandBean stays null and updateView leaves the laid-out
            // text in place.
            demandBean = intent.extras!!.get("designNeedBean") as DesignerNeedBean
        }
        list = ArrayList()
        list!!.add(HashMap())
        list!!.add(HashMap())
        adapter = RecommandAdapter(this)
        // One adapter serves both listView and childListView.
        adapter!!.setData(list as List<Map<String, Any>>?)
        listView!!.adapter = adapter
        childListView!!.adapter = adapter
        // Shows the demand layout and the intent's data before the network result arrives.
        setDetailView(0)
        updateView()

        // Clearing a reused map keeps keys from an earlier request from being sent again.
        if (supplyMap == null) {
            supplyMap = HashMap()
        } else {
            supplyMap!!.clear()
        }
        supplyMap!!.put("id", SharedPreFerencesTools.getUserId())
        // Sends 0 as recruit_id when there is no bean.
        supplyMap!!.put("recruit_id", demandBean?.id ?: 0)
        supplyMap!!.put("dotype", "gain")
        val command = RecruitJobAddCommand(SupplyMy())
        // The command is registered under a key and then run by that same key, so both strings
        // must match.
        ZLApplication.getInstance().addCommand("recruit_job_add",command)
        ZLApplication.getInstance().doCommand("recruit_job_add")
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        demandLin!!.setOnClickListener(Click())
        askBuyLin!!.setOnClickListener(Click())
    }

    private fun updateView() {
        if (demandBean != null) {
            detailTitleTv!!.text = demandBean!!.title
            detailDescTv!!.text = demandBean!!.desc
            locationTv!!.text = "所在地: ${demandBean!!.areaName}"
            // The URL is RES_ROOT and img_url joined with no separator.
            ImageLoader.getInstance().displayImage("${NetConfig.RES_ROOT}${demandBean!!.img_url}", photoImg!!, builder!!.build())
        }
    }

    private fun setDetailView(index: Int) {
        // A view can have only one parent, so the current child must be removed before the same
        // view is added again on a later tab click.
        detailLin!!.removeAllViews()
        // Any index other than 0 shows shopView.
        if (index == 0) {
            detailLin!!.addView(demandView)
        } else {
            detailLin!!.addView(shopView)
        }
    }

    private inner class SupplyMy : RecruitJobAddCore {
        /**
         * This does nothing and shows no loading dialog, although onFinish and onError both
         * dismiss one.
         */
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): MutableMap<String, Any?>? {
            // Returns the shared field itself, so later changes to supplyMap also change what this
            // method hands out.
            return supplyMap
        }

        override fun onFinish(code: Int, message: String, jobBean: MyDemandBean) {
            dismissLoadingDialog()
            if (code == 1) {
                // Only "add" or "edit" close the screen; any other dotype, such as the "gain" set
                // in initData, shows the fetched title, description and area in place.
                if (MapUtil.getString(supplyMap!!, "dotype") != "add" && MapUtil.getString(supplyMap!!, "dotype") != "edit") {
                    // Creates a bean if none came in the intent. Only title, desc and areaName are
                    // copied, so img_url keeps its earlier value, and updateView reloads the photo
                    // from it.
                    demandBean = (demandBean ?: DesignerNeedBean()).apply { title = jobBean.title; desc = jobBean.desc; areaName = jobBean.areaName }
                    updateView()
                } else {
                    finish()
                    ToastView.ToastShow(this@DesignerNeedDetailActivity, message, 0)
                }
            } else {
                // For any code other than 1, the server message is shown and the screen stays
                // open.
                ToastView.ToastShow(this@DesignerNeedDetailActivity, message, 0)
            }
        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
            // Uses fixed text when the exception has no message.
            ToastView.ToastShow(this@DesignerNeedDetailActivity, e.message ?: "网络异常", 0)
        }

    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The keyboard is closed on every click, before the view id is checked.
            PublicTools.closeBoard(this@DesignerNeedDetailActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()

                R.id.demandLin -> {
                    // The demand tab shows productImg and demandView; askBuyLin does the opposite,
                    // showing telImg and shopView.
                    productImg!!.visibility = View.VISIBLE
                    telImg!!.visibility = View.GONE
                    setDetailView(0)
                }

                R.id.askBuyLin -> {
                    productImg!!.visibility = View.GONE
                    telImg!!.visibility = View.VISIBLE
                    setDetailView(1)
                }
            }
        }
    }
}
