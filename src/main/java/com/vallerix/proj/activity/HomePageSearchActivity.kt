/*
 * Runs a live search screen over three kinds of results: shops, goods and demands. The choice is
 * stored as an Int in the tag of searchTypeTv: 1 means shops, 2 means goods (the default), and any
 * other value means demands. Each edit of searchEdt rebuilds the shared dataMap and runs one of
 * three commands registered by name on ZLApplication. Each callback object reads its request from
 * dataMap through getMap and refills its own list and adapter in onFinish. Picking a type from the
 * popup swaps the ListView adapter, and item clicks read from the list that matches the current
 * tag.
 */
package com.vallerix.proj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.DemandAdapter
import com.vallerix.proj.adapter.EquipmentMaterialAdapter
import com.vallerix.proj.adapter.ShopListAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bean.ShopBean
import com.vallerix.proj.bll.command.detail.GoodsSearchCommand
import com.vallerix.proj.bll.command.detail.HomeSearchCommand
import com.vallerix.proj.bll.command.detail.SupplySearchKeyCommand
import com.vallerix.proj.bll.core.GoodsSearchCore
import com.vallerix.proj.bll.core.HomeSeachCore
import com.vallerix.proj.bll.core.SupplySearchKeyCore
import com.vallerix.proj.call.AreaSelectCall
import com.vallerix.proj.popup.SearchTypeListPopup
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * 首页搜索界面
 *
 */
class HomePageSearchActivity : BaseActivity() {

    private lateinit var backBtn: Button
    private lateinit var searchTypeRel: RelativeLayout
    private lateinit var searchTypeTv: TextView
    private lateinit var searchEdt: EditText
    private lateinit var deleteTxtImg: ImageView
    private lateinit var textViewTip: TextView
    private lateinit var listView: ListView

    private lateinit var tipLin: LinearLayout

    /**
     * Request parameters shared by all three search callbacks; it is created on the first text
     * change and then cleared and refilled on each later one, so the three searches never see
     * separate maps.
     */
    private var dataMap: MutableMap<String, Any>? = null
    private lateinit var listPopup: SearchTypeListPopup

    private var adapter: DemandAdapter? = null

    /**
     * Results for type 1, filled only by HomeSearch.onFinish and read by the item click handler
     * for the same type.
     */
    private var shopList: MutableList<ShopBean>? = null
    private var shopAdapter: ShopListAdapter? = null

    /**
     * Results for type 2, which is the type whose adapter is attached at startup.
     */
    private var list: MutableList<GoodsBean>? = null
    private var goodsAdapter: EquipmentMaterialAdapter? = null
    /**
     * Results for the demand type, the fallback for any tag other than 1 or 2.
     */
    private var demandList: MutableList<MyDemandBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page_search)

        // initView must run first, because initData assigns an adapter to listView and initMonitor
        // attaches listeners to the views found here.
        initView()
        initData()
        initMonitor()
    }

    @SuppressLint("NewApi")
    private fun initView() {

        backBtn = findViewById(R.id.backBtn)
        backBtn.visibility = View.VISIBLE

        searchEdt = findViewById(R.id.searchEdt)
        deleteTxtImg = findViewById(R.id.deleteTxtImg)
        listView = findViewById(R.id.listView)

        searchTypeRel = findViewById(R.id.searchTypeRel)
        searchTypeTv = findViewById(R.id.searchTypeTv)
        searchTypeTv.text = "商品"
        // The tag, not the visible label, decides which search runs and which list an item click
        // reads; 2 selects goods.
        searchTypeTv.tag = 2

        textViewTip = findViewById(R.id.textViewTip)
        tipLin = findViewById(R.id.tipLin)
        textViewTip.text = resources.getString(R.string.tip_home_search)
    }

    private fun initData() {
        adapter = DemandAdapter(this@HomePageSearchActivity)

        shopAdapter = ShopListAdapter(this@HomePageSearchActivity)

        goodsAdapter = EquipmentMaterialAdapter(this)
        // list is still null at this point; it is first created when GoodsSearch.onFinish runs.
        goodsAdapter!!.setData(list)
        listView.adapter = goodsAdapter

        listPopup = SearchTypeListPopup(this@HomePageSearchActivity, AreaCall())

        // The names registered here are the ones onTextChanged passes to doCommand, so they must
        // stay in step with it.
        ZLApplication.getInstance().addCommand("home_search", HomeSearchCommand(HomeSearch()))
        ZLApplication.getInstance().addCommand("goods_search", GoodsSearchCommand(GoodsSearch()))
        ZLApplication.getInstance().addCommand("demand_search", SupplySearchKeyCommand(SupplySearch()))
    }

    private fun initMonitor() {
        searchEdt.addTextChangedListener(searchEdtChange())
        backBtn.setOnClickListener(Click())
        deleteTxtImg.setOnClickListener(Click())
        searchTypeRel.setOnClickListener(Click())
        // The text watcher is already attached at this point, so this clear goes through the same
        // onTextChanged path as typing.
        searchEdt.setText("")
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
                PublicTools.closeBoard(this@HomePageSearchActivity, view)

                // A missing tag falls back to 2, matching the default set in initView.
                val type: Int = if (searchTypeTv.tag == null) 2 else searchTypeTv.tag as Int
                //<editor-fold desc="根据类型跳转到不同页面">
                if (type == 1) {
                    val intent = Intent().setClass(this@HomePageSearchActivity, ShopsDetailActivity::class.java)
                    // position indexes into shopList, so this is correct only while shopAdapter is
                    // the attached adapter showing that same list; AreaCall keeps the adapter and
                    // the tag in step.
                    intent.putExtra("storeId", shopList!![position].user_id)
                    startActivity(intent)
                } else if (type == 2) {
                    val intent = Intent().setClass(
                        this@HomePageSearchActivity,
                        ShopGoodsDetailActivity::class.java
                    )
                    intent.putExtra("goodsBean", list!![position] as Serializable)
                    startActivity(intent)
                } else {
                    val intent = Intent().setClass(this@HomePageSearchActivity, DemandDetailActivity::class.java)
                    intent.putExtra("demandBean", demandList!![position] as Serializable)
                    startActivity(intent)
                }
                //</editor-fold>

            }
        }
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The keyboard is hidden before every click action, including finishing the screen.
            PublicTools.closeBoard(this@HomePageSearchActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()

                R.id.searchTypeRel -> {
                    // A second tap on the type selector closes the open popup rather than showing
                    // it again.
                    if (listPopup.isShowing) {
                        listPopup.dismiss()
                    } else {
                        listPopup.showAsDropDown(searchTypeRel, 5, 5)
                    }
                }

                R.id.deleteTxtImg -> searchEdt.setText("")
            }
        }
    }

    private inner class searchEdtChange : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {

        }

        /**
         * Each change fires a full new request. Example: typing "ab " with tag 2 leaves
         * {keyword="ab", limit=20000, start=0} in dataMap and runs "goods_search".
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            // The trim removes every leading and trailing character at or below a space, which
            // covers control characters as well as spaces.
            val searchStr = searchEdt.text.toString().trim { it <= ' ' }
            dataMap!!["keyword"] = searchStr
            // Every request asks for up to 20000 rows from offset 0, so the screen does not page
            // through results.
            dataMap!!["limit"] = 20000
            dataMap!!["start"] = 0

            val type: Int = if (searchTypeTv.tag == null) 2 else searchTypeTv.tag as Int

            if (type == 1) {
                ZLApplication.getInstance().doCommand("home_search")
            } else if (type == 2) {
                ZLApplication.getInstance().doCommand("goods_search")
            } else {
                ZLApplication.getInstance().doCommand("demand_search")
            }

            // Visibility depends on the raw text, not the trimmed keyword, so a field holding only
            // spaces still shows the delete icon.
            if (s.toString().isNotEmpty()) {
                deleteTxtImg.visibility = View.VISIBLE
            } else {
                deleteTxtImg.visibility = View.INVISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The no-results tip is hidden each time the screen returns to the foreground, until the
        // next search result sets it again.
        tipLin.visibility = View.GONE
    }

    private inner class HomeSearch : HomeSeachCore {
        override fun onStart(reqMap: Map<String, Any>) {}
        /**
         * The command reads the request through this method, so it returns whatever dataMap holds
         * at that moment, or null before the first text change.
         */
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, searchList: List<ShopBean>) {
            // The existing list object is reused and cleared in place, so shopAdapter keeps the
            // same reference after setData.
            if (shopList == null) {
                shopList = ArrayList()
            } else {
                shopList!!.clear()
            }
            // Results are added only when code is 1; any other code leaves the list empty.
            if (code == 1) {
                shopList!!.addAll(searchList)
            }
            if (shopList == null || shopList!!.size == 0) {
                // With no results, the tip appears only for a non-blank keyword. An empty or
                // all-space field gives no tip even though the search ran with keyword "".
                if (searchEdt.text.toString().trim { it <= ' ' } == "") {
                    tipLin.visibility = View.GONE
                } else {
                    tipLin.visibility = View.VISIBLE
                }
            } else {
                tipLin.visibility = View.GONE
            }
            shopAdapter!!.setData(shopList)
            shopAdapter!!.notifyDataSetChanged()
        }

        override fun onError(e: Exception) {

        }
    }

    private inner class GoodsSearch : GoodsSearchCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * This works the same way as HomeSearch.onFinish, but fills list and goodsAdapter, which
         * back the default goods view.
         */
        override fun onFinish(code: Int, message: String, goodsList: List<GoodsBean>) {
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }
            if (code == 1) {
                list!!.addAll(goodsList)
            }
            if (list == null || list!!.size == 0) {
                if (searchEdt.text.toString().trim { it <= ' ' } == "") {
                    tipLin.visibility = View.GONE
                } else {
                    tipLin.visibility = View.VISIBLE
                }
            } else {
                tipLin.visibility = View.GONE
            }
            goodsAdapter!!.setData(list)
            goodsAdapter!!.notifyDataSetChanged()
        }

        override fun onError(e: Exception) {

        }
    }

    private inner class SupplySearch : SupplySearchKeyCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * This works the same way as the other callbacks, but fills demandList and the
         * DemandAdapter. The callback parameter is named demandList1 so that it does not shadow
         * the field.
         */
        override fun onFinish(code: Int, message: String, demandList1: List<MyDemandBean>) {
            if (demandList == null) {
                demandList = ArrayList()
            } else {
                demandList!!.clear()
            }
            if (code == 1) {
                demandList!!.addAll(demandList1)
            }
            if (demandList == null || demandList!!.size == 0) {
                if (searchEdt.text.toString().trim { it <= ' ' } == "") {
                    tipLin.visibility = View.GONE
                } else {
                    tipLin.visibility = View.VISIBLE
                }
            } else {
                tipLin.visibility = View.GONE
            }
            adapter!!.setData(demandList)
            adapter!!.notifyDataSetChanged()
        }

        override fun onError(e: Exception) {
        }
    }

    private inner class AreaCall : AreaSelectCall {
        override fun areaCall(bean: AreaBean) {
            // The popup's bean id becomes the search type, so the ids it offers must use the same
            // values the rest of this screen checks: 1, 2, or any other value for demands.
            searchTypeTv.text = bean.name
            searchTypeTv.tag = bean.id
            // The tag is set before this clear, so the search the clear triggers already uses the
            // newly chosen type.
            searchEdt.setText("")
            Logger.i("Litest", "id=" + bean.id + " name=" + bean.name)
            when {
                // The adapter attached here must match the tag, because the item click handler
                // indexes into the list picked by that tag.
                bean.id == 1 -> {
                    listView.adapter = shopAdapter
                    tipLin.visibility = View.GONE
                }
                bean.id == 2 -> {
                    listView.adapter = goodsAdapter
                    tipLin.visibility = View.GONE
                }
                else -> {
                    listView.adapter = adapter
                    tipLin.visibility = View.GONE
                }
            }
            // The field is cleared again after the adapter swap, so one more search runs for the
            // new type with the new adapter attached.
            searchEdt.setText("")
        }
    }
}
