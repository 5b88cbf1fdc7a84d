/*
 * Searches demands by keyword as the user types, showing the results in a list that opens a detail
 * screen on tap. onCreate binds the views, registers a "demand_search" command built around the
 * inner SupplySearch callback, and then attaches listeners. This order matters because the text
 * watcher calls that command by name. Each text change rebuilds the shared dataMap and runs the
 * command. The command reads the parameters back through SupplySearch.getMap and reports to
 * onFinish, which refills the shared list and refreshes the adapter.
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
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.DemandAdapter
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.bll.command.detail.SupplySearchKeyCommand
import com.vallerix.proj.bll.core.SupplySearchKeyCore
import com.vallerix.proj.tools.PublicTools

class DemandSearchActivity : BaseActivity() {
    private var backBtn: Button? = null
    private var searchEdt: EditText? = null
    private var deleteTxtImg: ImageView? = null
    private var listView: ListView? = null
    /**
     * This is the same list instance the adapter displays. onFinish clears and refills it in
     * place, so item-click positions index straight into it.
     */
    private var list: MutableList<MyDemandBean>? = null
    private var adapter: DemandAdapter? = null

    private var tipLin: LinearLayout? = null
    private var textViewTip: TextView? = null

    private var categoryId = 0
    private var areaId = 0

    /**
     * Holds the request parameters. It stays null until the first text change, is then reused and
     * cleared on every later change, and is returned by SupplySearch.getMap.
     */
    private var dataMap: MutableMap<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demand_search)

        initView()
        initData()
        initMonitor()
    }

    @SuppressLint("NewApi")
    private fun initView() {
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        searchEdt = findViewById<View>(R.id.searchEdt) as EditText
        deleteTxtImg = findViewById<View>(R.id.deleteTxtImg) as ImageView
        listView = findViewById<View>(R.id.listView) as ListView
        searchEdt!!.isEnabled = true

        textViewTip = findViewById<View>(R.id.textViewTip) as TextView
        tipLin = findViewById<View>(R.id.tipLin) as LinearLayout

        textViewTip!!.text = resources.getString(R.string.tip_demand_search)
        tipLin!!.visibility = View.GONE
    }

    /**
     * Must run after initView, because it dereferences listView, and before initMonitor, so the
     * command exists before the watcher can trigger it.
     */
    private fun initData() {
        list = ArrayList()
        adapter = DemandAdapter(this@DemandSearchActivity)
        adapter!!.setData(list!!)
        listView!!.adapter = adapter
        ZLApplication.getInstance().addCommand("demand_search", SupplySearchKeyCommand(SupplySearch()))
    }

    private fun initMonitor() {
        searchEdt!!.addTextChangedListener(searchEdtChange())
        backBtn!!.setOnClickListener(Click())
        deleteTxtImg!!.setOnClickListener(Click())
        // This runs after the watcher is attached, so any change event raised here goes through
        // searchEdtChange.
        searchEdt!!.setText("")

        listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                PublicTools.closeBoard(this@DemandSearchActivity, view)
                val intent = Intent().setClass(this@DemandSearchActivity, DemandDetailActivity::class.java)
                // This relies on list matching the adapter's current contents, which holds because
                // both share one instance.
                intent.putExtra("demandBean", list!![position])
                startActivity(intent)
            }
        }
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(arg0: View) {
            PublicTools.closeBoard(this@DemandSearchActivity, arg0)

            when (arg0.id) {
                R.id.backBtn -> finish()
                R.id.deleteTxtImg -> searchEdt!!.setText("")
            }
        }
    }

    private inner class searchEdtChange : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        /**
         * The keyword is taken from the trimmed field text, not from s. For example, "  pipe " is
         * sent as "pipe", while whitespace-only input is sent as an empty keyword.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (dataMap == null) {
                dataMap = HashMap()
            } else {
                dataMap!!.clear()
            }
            dataMap!!["keyword"] = searchEdt!!.text.toString().trim { it <= ' ' }
            dataMap!!["limit"] = 20000
            dataMap!!["start"] = 0
            ZLApplication.getInstance().doCommand("demand_search")
            // The check uses the untrimmed length, so the clear icon still shows when the field
            // holds only spaces.
            if (s.length > 0) {
                deleteTxtImg!!.visibility = View.VISIBLE
            } else {
                deleteTxtImg!!.visibility = View.INVISIBLE
            }
        }

    }

    private inner class SupplySearch : SupplySearchKeyCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        /**
         * Any code other than 1 leaves the list empty. If the keyword is then non-blank, the tip
         * appears below.
         */
        override fun onFinish(code: Int, message: String, demandList: List<MyDemandBean>) {
            if (list == null) {
                list = ArrayList()
            } else {
                list!!.clear()
            }

            if (code == 1) {
                list!!.addAll(demandList)
            }

            // Show the "no results" tip only when a non-blank keyword returned nothing
            if (list == null || list!!.size == 0) {
                val searchString = searchEdt!!.text.toString()
                if (searchString.trim { it <= ' ' } == "") {
                    tipLin!!.visibility = View.GONE
                } else {
                    tipLin!!.visibility = View.VISIBLE
                }
            } else {
                tipLin!!.visibility = View.GONE
            }

            // The list is passed in again because it may have been newly created above.
            // notifyDataSetChanged then redraws the rows from its refilled contents.
            adapter!!.setData(list!!)
            adapter!!.notifyDataSetChanged()
        }

        override fun onError(e: Exception) {
        }
    }
}
