/*
 * Shows the addresses for the stored user id in a list with swipe-to-delete and pull-to-refresh,
 * plus an add button; when started with type 1, it also lets the caller pick one address. Two
 * named commands are registered with ZLApplication: "address_manager" loads the list and
 * "address_manager_del" deletes one entry. Each wraps an inner AddressManagerCore whose getMap
 * returns dataMap or delMap, so the matching map is filled before doCommand is called with that
 * name. Results come back through onFinish or onError on those inner classes. A successful delete,
 * an OK result from the add screen, a pull-to-refresh and every onResume all re-run the list load.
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.AddressListAdapter
import com.vallerix.proj.bean.AddressBean
import com.vallerix.proj.bll.command.detail.AddressMangerCommand
import com.vallerix.proj.bll.core.AddressManagerCore
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.view.ToastView

import java.io.Serializable

class AddressListActivity : BaseActivity() {
    private var backBtn: Button? = null// 返回
    private var operationBtn: Button? = null// 新增
    private var title: TextView? = null
    private var listView: SwipeMenuListView? = null
    /**
     * Stays null until the first load with code 1; after that the same list object is cleared and
     * refilled, so the adapter keeps the instance it was given.
     */
    private var list: MutableList<AddressBean>? = null// 数据
    private var adapter: AddressListAdapter? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    /**
     * Returned by AddressList.getMap; refresh and the add-screen result rebuild it with the same
     * four entries, while onResume and a successful delete reuse it as it stands.
     */
    private var dataMap: MutableMap<String, Any>? = null// 数据请求条件
    private var textViewTip: TextView? = null
    private var tipLin: LinearLayout? = null
    /**
     * Stays 0 unless the starting intent carries extras; only the value 1 turns row taps into a
     * selection result.
     */
    private var type: Int = 0
    private var menuCreator: SwipeMenuCreator? = null // 滑动按钮
    /**
     * Created on the first delete and cleared before each later one, so it holds only the row last
     * chosen for deletion.
     */
    private var delMap: MutableMap<String, Any>? = null // 删除请求条件

    /**
     * initView has to run first because initData installs the adapter and menuCreator on the
     * listView it finds, and initMonitor attaches listeners to those same views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        initView()
        initData()
        initMonitor()
    }

    private fun initView() {
        title = findViewById(R.id.title) as TextView
        title!!.setText("地址管理")
        backBtn = findViewById(R.id.backBtn) as Button
        backBtn!!.setVisibility(View.VISIBLE)
        operationBtn = findViewById(R.id.operationBtn) as Button
        operationBtn!!.setVisibility(View.VISIBLE)
        // 0xffffffffL.toInt() is -1, the ARGB int for opaque white.
        operationBtn!!.setTextColor(0xffffffffL.toInt())
        operationBtn!!.setText("新增")
        listView = findViewById(R.id.listView) as SwipeMenuListView
        // 提示空布局
        textViewTip = findViewById(R.id.textViewTip) as TextView
        tipLin = findViewById(R.id.tipLin) as LinearLayout
        textViewTip!!.setText(resources.getString(R.string.tip_my_address))
        tipLin!!.setVisibility(View.GONE)
        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        // The four colours are cycled by the refresh spinner.
        swipeLayout!!.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        // 菜单按钮设置
        menuCreator = object : SwipeMenuCreator {
            override fun create(arg0: SwipeMenu) {
                createMenu(arg0)
            }
        }
    }

    /**
     * Builds the only swipe button, so the menu index that reaches onMenuItemClick is always 0 for
     * delete.
     */
    private fun createMenu(arg0: SwipeMenu) {
        val item2 = SwipeMenuItem(applicationContext)
        item2.setBackground(ColorDrawable(Color.RED))
        item2.setTitle("删除")
        item2.setTitleColor(Color.WHITE)
        item2.setTitleSize(15)
        // The button is 55 dp wide, converted to pixels.
        item2.setWidth(PublicTools.dip2px(55))
        arg0.addMenuItem(item2)
    }

    private fun initData() {
        showLoadingDialog("正在加载数据,请稍候...")
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras()!!.getInt("type")
        }
        adapter = AddressListAdapter(this@AddressListActivity)
        // list is still null here; AddressList.onFinish passes it again once data arrives.
        adapter!!.setData(list)
        listView!!.setAdapter(adapter)
        listView!!.setMenuCreator(menuCreator)// 滑动事件
        dataMap = HashMap<String, Any>()
        // Offset 0 with room for 20000 entries, so a single request asks for the whole list; the
        // empty dotype marks a list request, as opposed to "del" in delMap.
        dataMap!!.put("limit", 20000)
        dataMap!!.put("start", 0)
        dataMap!!.put("id", SharedPreFerencesTools.getUserId())
        dataMap!!.put("dotype", "")
        // Both commands are registered under their names before doCommand uses them; the delete
        // command is built from AddressAdd and so takes its map from delMap.
        ZLApplication.getInstance().addCommand("address_manager_del",
                AddressMangerCommand(AddressAdd()))
        ZLApplication.getInstance().addCommand("address_manager",
                AddressMangerCommand(AddressList()))
        ZLApplication.getInstance().doCommand("address_manager")
    }

    private fun initMonitor() {
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        swipeLayout!!.setOnRefreshListener(SwipeLayoutRefresh())
        listView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?,
                                     position: Int, id: Long) {
                // Taps are acted on only in selection mode; with any other type they do nothing.
                if (type == 1) {
                    // 地址选择
                    val resultIntent = Intent()
                    // Returns the tapped AddressBean to the caller as a Serializable extra under
                    // "addressBean" and closes this screen.
                    resultIntent.putExtra("addressBean", list!!.get(position) as Serializable)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }

        })
        // 设置滑动动作按钮点击侦听
        listView!!.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            // arg0 is the row position and arg2 the menu item index; with the single button from
            // createMenu, only 0 occurs.
            override fun onMenuItemClick(arg0: Int, arg1: SwipeMenu?, arg2: Int) {
                when (arg2) {
                    0 -> {
                        if (delMap == null) {
                            delMap = HashMap<String, Any>()
                        } else {
                            delMap!!.clear()
                        }
                        delMap!!.put("id", SharedPreFerencesTools.getUserId())
                        delMap!!.put("dotype", "del")
                        // The address id is read from the tapped row before the command runs,
                        // because AddressAdd.getMap returns this map as it is at that moment.
                        delMap!!.put("adr_id", list!!.get(arg0).id)
                        showLoadingDialog(resources.getString(R.string.del_data_tip))
                        ZLApplication.getInstance().doCommand("address_manager_del")
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 1008 matches the request code used when the add button opens AddressAddActivity,
                // so an OK return from there reloads the list; other request codes, or a result
                // that is not OK, leave it unchanged.
                1008 -> {
                    if (dataMap == null) {
                        dataMap = HashMap<String, Any>()
                    } else {
                        dataMap!!.clear()
                    }
                    dataMap!!.put("limit", 20000)
                    dataMap!!.put("start", 0)
                    dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                    dataMap!!.put("dotype", "")
                    ZLApplication.getInstance().doCommand("address_manager")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On first launch this comes right after the load requested in initData, so the list is
        // requested twice.
        ZLApplication.getInstance().doCommand("address_manager")
    }

    /**
     * One listener class serves both header buttons and chooses its action by view id.
     */
    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            PublicTools.closeBoard(this@AddressListActivity, v)
            when (v.id) {
                R.id.backBtn // 返回
                -> finish()
                R.id.operationBtn // 新增
                -> {
                    val intent = Intent().setClass(this@AddressListActivity,
                            AddressAddActivity::class.java)
                    startActivityForResult(intent, 1008)
                }
            }
        }
    }

    private inner class SwipeLayoutRefresh : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // When offline, the spinner is stopped straight away, because no load runs that would
            // stop it in onFinish or onError.
            if (PublicTools.isConnect(this@AddressListActivity)) {
                if (dataMap == null) {
                    dataMap = HashMap<String, Any>()
                } else {
                    dataMap!!.clear()
                }
                dataMap!!.put("limit", 20000)
                dataMap!!.put("start", 0)
                dataMap!!.put("id", SharedPreFerencesTools.getUserId())
                dataMap!!.put("dotype", "")
                ZLApplication.getInstance().doCommand("address_manager")
            } else {
                swipeLayout!!.setRefreshing(false)
                ToastView.ToastShow(this@AddressListActivity, "网络连接错误，请检查网络连接!",
                        Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Both callbacks dismiss the loading dialog and stop the refresh spinner, whichever way the
     * load ends.
     */
    private inner class AddressList : AddressManagerCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String,
                              addressList: MutableList<AddressBean>) {
            dismissLoadingDialog()
            swipeLayout!!.setRefreshing(false)
            // Code 1 marks success; on any other code the old rows stay and the message from the
            // result is shown.
            if (code == 1) {
                if (list == null) {
                    list = ArrayList<AddressBean>()
                } else {
                    list!!.clear()
                }
                list!!.addAll(addressList)
                adapter!!.setData(list)
                adapter!!.notifyDataSetChanged()
            } else {
                ToastView.ToastShow(this@AddressListActivity, message, Toast.LENGTH_SHORT)
            }
            // Runs after either branch; for example, a failed first load (list still null) or a
            // successful load with zero addresses both show the empty tip.
            if (list != null && list!!.size != 0) {
                tipLin!!.setVisibility(View.GONE)
            } else {
                tipLin!!.setVisibility(View.VISIBLE)
            }
        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
            swipeLayout!!.setRefreshing(false)
            ToastView.ToastShow(this@AddressListActivity, "网络连接错误，请检查网络连接!",
                    Toast.LENGTH_SHORT)
            // Only ever shows the tip and never hides it, so rows already on screen stay visible
            // after an error.
            if (list == null || list!!.size == 0) {
                tipLin!!.setVisibility(View.VISIBLE)
            }
        }
    }

    // 删除发送数据
    private inner class AddressAdd : AddressManagerCore {
        override fun onStart(reqMap: Map<String, Any>) {
        }

        override fun getMap(): Map<String, Any>? {
            return delMap
        }

        override fun onFinish(code: Int, message: String,
                              addressList: MutableList<AddressBean>) {
            dismissLoadingDialog()
            if (code == 1) {
                // After a successful delete, the whole list is reloaded with the existing dataMap
                // instead of the row being removed locally.
                ZLApplication.getInstance().doCommand("address_manager")
            } else {
                ToastView.ToastShow(this@AddressListActivity, message, Toast.LENGTH_SHORT)
            }
        }

        override fun onError(e: Exception) {
            dismissLoadingDialog()
            // A duration of 0 is the value of Toast.LENGTH_SHORT.
            ToastView.ToastShow(this@AddressListActivity, "网络连接错误，请检查网络连接!", 0)
        }
    }
}
