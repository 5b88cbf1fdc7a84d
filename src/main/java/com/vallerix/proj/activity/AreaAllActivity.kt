/*
 * Lets the user pick an area by drilling down a three-level hierarchy in one ListView, and returns
 * the chosen third-level area to the caller. The pos field records the level on screen: a row
 * click loads that row's children from SQLiteDBAreaInfo by parentId and gives them to the same
 * adapter, while backData steps up one level. Each level's rows are kept in their own field, so
 * going back shows them again without a new query. Only a click at the third level ends the
 * activity with a result; Back at the top level closes it with none.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.adapter.AreaAllAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.PublicTools

class AreaAllActivity : BaseActivity() {

    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var operationBtn: Button
    private lateinit var listView: ListView

    private lateinit var adapter: AreaAllAdapter
    private var list: List<AreaBean>? = null
    private var cityList: List<AreaBean>? = null
    private var districtList: List<AreaBean>? = null

    private var provinceBean: AreaBean? = null
    private var cityBean: AreaBean? = null
    private var districtBean: AreaBean? = null

    /**
     * Level on screen: 0 shows list, 1 shows cityList, 2 shows districtList; both the item click
     * listener and backData read and change it.
     */
    var pos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_list)

        //初始化组件
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {

        title = findViewById(R.id.title)
        title!!.text = "地区"
        backBtn = findViewById(R.id.backBtn)
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById(R.id.operationBtn)
        operationBtn!!.visibility = View.GONE
        // -1 as an ARGB color int is opaque white.
        operationBtn!!.setTextColor((-0x1).toInt())
        operationBtn!!.text = "新增"
        listView = findViewById(R.id.listView)

    }


    private fun initData() {
        // The top level is the rows whose parentId is 0; lower levels use the same query with the
        // clicked row's id as parentId.
        list = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "where parentId=0")
        adapter = AreaAllAdapter(this@AreaAllActivity)
        adapter.setData(list)
        listView!!.adapter = adapter
    }

    /***
     * 初始化监听器
     */
    private fun initMonitor() {

        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())

        listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                // Position i indexes whatever list the adapter holds now, so each branch must read
                // the list that was given to the adapter for that level.
                if (pos == 0) {
                    pos = 1
                    // For example, clicking a top-level row with id 5 loads the rows "where
                    // parentId=5".
                    cityList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "where parentId=" + list!![i].id)
                    provinceBean = list!![i]
                    adapter.setData(cityList)
                    adapter.notifyDataSetChanged()
                } else if (pos == 1) {
                    pos = 2
                    cityBean = cityList!![i]
                    districtList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "where parentId=" + cityBean!!.id)
                    adapter.setData(districtList)
                    adapter.notifyDataSetChanged()
                } else {
                    val resultIntent = Intent()
                    val bundle = Bundle()
                    // The three names are joined with empty strings, so they run together with no
                    // separator.
                    bundle.putString("areaName", provinceBean!!.name + "" + cityBean!!.name + "" + districtList!![i].name)
                    bundle.putInt("areaId", districtList!![i].id)
                    resultIntent.putExtras(bundle)
                    // The result is set before finish() so the caller receives it in
                    // onActivityResult.
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }
        }

    }


    /**
     * Back is consumed only on ACTION_DOWN and goes to backData, so it moves up a level instead of
     * closing at once; every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isKeyOper = false
        when (keyCode) {
            KeyEvent.KEYCODE_BACK ->

                if (event.action == KeyEvent.ACTION_DOWN) {
                    backData()
                    isKeyOper = true
                }
        }

        return if (isKeyOper) {
            isKeyOper
        } else super.onKeyDown(keyCode, event)
    }

    /***
     * 返回上一步
     */
    private fun backData() {
        //返回上一步
        if (pos == 2) {
            // Going up from the third level shows cityList again, which is still held from the
            // earlier click.
            pos = 1
            if (districtList == null) {
            }
            adapter.setData(cityList)
            adapter.notifyDataSetChanged()
        } else if (pos == 1) {
            pos = 0
            if (cityList == null) {
            }
            // provinceBean is kept; the next top-level click overwrites it.
            cityBean = null
            adapter.setData(list)
            adapter.notifyDataSetChanged()
        } else {
            finish()
        }
    }


    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The soft keyboard is closed before any button is handled.
            PublicTools.closeBoard(this@AreaAllActivity, v)
            when (v.id) {
                R.id.backBtn -> backData()
                R.id.operationBtn -> {
                }
            }
        }
    }

}
