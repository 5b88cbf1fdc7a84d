/*
 * Shows a tree of categories so the user can pick one, and returns the chosen leaf to the activity
 * that started it. onCreate runs three steps in order: bind the views, load the data and build the
 * adapter, then attach click listeners. Categories are read from SQLite either by the
 * "categoryType" extra alone or by type plus "categoryName", then wrapped in a SimpleTreeAdapter.
 * Tapping a leaf sends its slash-joined path and id back with RESULT_OK and closes the screen. The
 * back button closes it without setting a result.
 */
package com.vallerix.proj.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter

class CategoryListActivity : BaseActivity() {
    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var operationBtn: Button
    private lateinit var listView: ListView

    private var list: List<CategoryBean>? = null

    private var adapter: TreeListViewAdapter<*>? = null

    private var titleStr: String? = ""
    private var categoryName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_list)

        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title)
        title.text = "类别"
        backBtn = findViewById(R.id.backBtn)
        backBtn.visibility = View.VISIBLE
        operationBtn = findViewById(R.id.operationBtn)
        operationBtn.visibility = View.GONE
        operationBtn.setTextColor(Color.WHITE)
        operationBtn.text = "新增"

        listView = findViewById(R.id.listView)
    }

    private fun initData() {
        // The launching intent must carry extras, because a null bundle throws here.
        titleStr = intent.extras!!.getString("categoryType")
        categoryName = intent.extras!!.getString("categoryName")
        if (categoryName == null) {
            categoryName = ""
        }

        // With no name given, every category under the type is loaded; otherwise the lookup
        // narrows by both type and name.
        if (categoryName == "") {
            // Single quotes are doubled so the value stays inside the SQL literal; for example, a
            // type of O'Neil becomes 'O''Neil'.
            val where = " where title='${titleStr?.replace("'", "''")}'"
            list = SQLiteDBCategoryInfo.getDictList(SQLiteDBHelper.getInstance(), where)
        } else {
            list = SQLiteDBCategoryInfo.getCategoryListByName(SQLiteDBHelper.getInstance(), titleStr!!, categoryName!!)
        }

        // A null or empty result returns before an adapter is set, so the list stays blank.
        if(list==null)
            return
        if(list!!.size==0)
            return

        try {
            adapter = SimpleTreeAdapter(listView, this, list, 0)
            adapter!!.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                override fun onClick(node: Node, position: Int) {
                    // Only leaf nodes complete the selection; clicks on other nodes do nothing in
                    // this listener.
                    if (node.isLeaf) {
                        // Result is the leaf's path of up to three levels, separated by "/"
                        var valueStr = ""
                        // For a leaf C under B under A the result is "A/B/C"; a root-level leaf
                        // gives just "C", and ancestors above the grandparent are left out.
                        if (node.parent != null) {
                            if (node.parent.parent != null) {
                                valueStr =
                                    node.parent.parent.getName() + "/"
                            }
                            valueStr += node.parent.getName() + "/"
                        }
                        valueStr += node.getName()

                        val resultIntent = Intent()
                        val bundle = Bundle()
                        bundle.putString("categoryName", valueStr)
                        bundle.putInt("categoryId", node.getId())
                        resultIntent.putExtras(bundle)

                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                }
            })
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        listView.setAdapter(adapter)
    }

    private fun initMonitor() {
        backBtn.setOnClickListener(Click())
        operationBtn.setOnClickListener(Click())
    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            // The soft keyboard is hidden before any button action runs.
            PublicTools.closeBoard(this@CategoryListActivity, v)
            when (v.id) {
                R.id.backBtn -> finish()
            }
        }
    }
}
