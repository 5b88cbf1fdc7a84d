/*
 * Shows areas as an expandable tree through SimpleTreeAdapter and returns a clicked leaf area to
 * the caller. The int extra "type" picks the query: 0 loads all areas, 2 and 3 use getAreaJgList,
 * and any other value loads either all areas or only those under the saved address name. initData
 * shows a loading dialog and starts WSAsyncTask, whose background work calls updateView.
 * updateView runs the query on that thread, then posts building the adapter and dismissing the
 * dialog to the UI thread. For type 3 a leaf click also saves the area in SharedPreFerencesTools
 * and refreshes HomePageActivity when it exists.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter

class AreaListActivity : BaseActivity() {

    private lateinit var title: TextView
    private lateinit var backBtn: Button
    private lateinit var operationBtn: Button
    lateinit var listView: ListView
    var list: List<AreaBean>? = null
    /**
     * Read from the launching intent in initData; it picks the query in updateView and decides
     * whether a leaf click is saved.
     */
    internal var type = 0

    /**
     * Stays null until updateView builds the tree adapter on the UI thread.
     */
    var adapter: TreeListViewAdapter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_list)

        //初始化组件
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {

        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "地区"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById<View>(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.GONE
        operationBtn!!.setTextColor((-0x1).toInt())
        operationBtn!!.text = "新增"
        listView = findViewById<View>(R.id.listView) as ListView

    }

    private fun initData() {
        showLoadingDialog("正在加载数据，请稍后...")
        val bundle = getIntent().getExtras()
        // The launching Intent must carry extras; if getExtras() returns null, the !! throws.
        type = bundle!!.getInt("type")
        // The database query then runs off the main thread.
        WSAsyncTask().execute()
    }

    /***
     * 初始化监听器
     */
    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
    }

    /**
     * Runs on the WSAsyncTask worker thread; only the query happens here, and all view work goes
     * through runOnUiThread.
     */
    internal fun updateView() {
        if (type == 0) {
            //查询所有地区
            list = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")
        } else if (type == 2) {
            //查询具备Jg地区
            list = SQLiteDBAreaInfo.getAreaJgList(SQLiteDBHelper.getInstance(), "")
        } else if (type == 3) {
            //查询具备Jg地区
            list = SQLiteDBAreaInfo.getAreaJgList(SQLiteDBHelper.getInstance(), "")
        } else {
            // An empty saved name loads every area; otherwise only the areas under the saved name
            // are loaded.
            if (SharedPreFerencesTools.getAddressName() == "") {
                //查询所有地区
                list = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")
            } else {
                //根据当前选定的地区获取的所有地区
                list = SQLiteDBAreaInfo.getAreaListChlidrenByName(SQLiteDBHelper.getInstance(), SharedPreFerencesTools.getAddressName())
            }
        }
        // On an empty result no adapter is set and only the loading dialog is dismissed.
        if (list == null || list!!.size == 0) {
            runOnUiThread { dismissLoadingDialog() }
            return
        }
        runOnUiThread(object : Runnable {
            override fun run() {
                try {
                    // Built inside runOnUiThread because the adapter is tied to the ListView.
                    adapter = SimpleTreeAdapter(listView, this@AreaListActivity, list, 0)
                    adapter!!.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                        override fun onClick(node: Node, position: Int) {
                            // Only a leaf click gives a result; a click on any other node does
                            // nothing in this listener.
                            if (node.isLeaf) {
                                var addressName: String? = ""
                                // Except for type 3, up to two ancestor names are put in front of
                                // the leaf name; for example grandparent "A", parent "B" and leaf
                                // "C" give "ABC". For type 3 the name is the leaf name alone.
                                if (type != 3) {
                                    //获取地区
                                    if (node.parent != null) {
                                        if (node.parent.parent != null) {
                                            addressName += node.parent.parent.name
                                        }
                                        addressName += node.parent.name
                                    }
                                }
                                addressName += node.name
                                val resultIntent = Intent()
                                val bundle = Bundle()
                                bundle.putString("areaName", addressName)
                                bundle.putInt("areaId", node.id)

                                if (type == 3) {
                                    // These saved values are what the getAddressName() check in
                                    // updateView reads on a later visit with another type.
                                    SharedPreFerencesTools.setAddressId(node.id)
                                    SharedPreFerencesTools.setAddressName(node.name)

                                    // INSTANCE is a static reference to the home page; it is
                                    // refreshed only when it is not null.
                                    if (HomePageActivity.INSTANCE != null) {
                                        HomePageActivity.INSTANCE!!.updateLocationRecData()
                                    }
                                }
                                resultIntent.putExtras(bundle)
                                setResult(Activity.RESULT_OK, resultIntent)
                                finish()
                            }
                        }
                    })
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

                listView!!.adapter = adapter
                dismissLoadingDialog()
            }
        })
    }

    /**
     * Only doInBackground does any work; the other overrides just call super, and nothing uses the
     * Boolean it returns.
     */
    inner class WSAsyncTask : AsyncTask<String, String, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg arg0: String): Boolean? {
            updateView()
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
        }

        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
        }

        override fun onCancelled() {
            super.onCancelled()
        }

        /**
         * Calls the same updateView as doInBackground when run.
         */
        internal inner class WSAsyncTaskRunnable : Runnable {

            override fun run() {
                updateView()
            }
        }

    }

    private inner class Click : View.OnClickListener {
        override fun onClick(v: View) {
            PublicTools.closeBoard(this@AreaListActivity, v)
            when (v.id) {
                // Closes without setting a result, because the tree has no levels to step back
                // through.
                R.id.backBtn -> finish()
                R.id.operationBtn -> {
                }
            }
        }
    }

    /**
     * Builds the same joined name as the inline listener, but it saves the id and the full joined
     * name on every leaf click, whatever the type, and then refreshes HomePageActivity when it
     * exists.
     */
    private class TreeNodeClickListener constructor(private val activity: AreaListActivity) : TreeListViewAdapter.OnTreeNodeClickListener {
        override fun onClick(node: Node, position: Int) {
            if (node.isLeaf) {
                var addressName: String? = ""
                //获取地区
                if (activity.type != 3 && node.parent != null) {
                    if (node.parent.parent != null) {
                        addressName += node.parent.parent.name
                    }
                    addressName += node.parent.name
                }
                addressName += node.name
                val resultIntent = Intent()
                val bundle = Bundle()
                bundle.putString("areaName", addressName)
                bundle.putInt("areaId", node.id)

                SharedPreFerencesTools.setAddressId(node.id)
                SharedPreFerencesTools.setAddressName(addressName)

                if (HomePageActivity.INSTANCE != null) {
                    HomePageActivity.INSTANCE!!.updateLocationRecData()
                }

                resultIntent.putExtras(bundle)
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
            }
        }
    }

}
