/*
 * Lets the user enter a new delivery address or edit an existing one, then submits it through the
 * application's command mechanism. onCreate binds the views, pre-fills the phone field from stored
 * preferences, and registers an AddressMangerCommand wrapping the AddressAdd callback under
 * "address_manager_add". If an AddressBean arrives in the intent extras, its values are copied
 * into the fields. Choosing a region opens AreaListActivity for a result, which puts the region
 * name in areaValueTv as text and its id as the view's tag. Saving checks the fields, fills
 * dataMap and runs the command; AddressAdd exposes dataMap through getMap, and a success code
 * returns RESULT_OK and closes the screen.
 */
package com.vallerix.proj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.AddressBean
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bll.command.detail.AddressMangerCommand
import com.vallerix.proj.bll.core.AddressManagerCore
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView
import java.util.HashMap

/**
 * 新增或修改收货地址界面
 */
class AddressAddActivity : BaseActivity() {
    /**
     * Null while adding. When an address is being edited, its id is sent as adr_id, and a non-zero
     * id makes the request an "edit" rather than an "add".
     */
    private var addressBean:AddressBean?=null

    private var title: TextView? = null
    private var backBtn: Button? = null
    private var operationBtn: Button? = null

    private var nameEdt: EditText? = null
    private var telEdt: EditText? = null
    private var postalCodeEdt: EditText? = null
    private var addressEdt: EditText? = null

    private var areaRel: RelativeLayout? = null
    private var areaValueTv: TextView? = null

    private var defaultCheck: CheckBox? = null

    private var defaultAddressLin: RelativeLayout? = null

    /**
     * Shared between the save handler, which fills it, and AddressAdd.getMap, which hands it out.
     * It stays null until the first save, so it must be filled before doCommand runs.
     */
    private var dataMap: MutableMap<String, Any>? = null

    private var areaList: List<AreaBean>? = null//所有地区

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_add)
        initView()
        initData()
        initMonitor()
    }


    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView
        title!!.text = "新增地址"
        backBtn = findViewById<View>(R.id.backBtn) as Button
        backBtn!!.visibility = View.VISIBLE
        operationBtn = findViewById<View>(R.id.operationBtn) as Button
        operationBtn!!.visibility = View.VISIBLE
        operationBtn!!.setTextColor((0xFFFFFFFFL).toInt())
        operationBtn!!.text = "保存"
        nameEdt = findViewById<View>(R.id.nameEdt) as EditText
        telEdt = findViewById<View>(R.id.telEdt) as EditText
        postalCodeEdt = findViewById<View>(R.id.postalCodeEdt) as EditText
        addressEdt = findViewById<View>(R.id.addressEdt) as EditText
        areaValueTv = findViewById<View>(R.id.areaValueTv) as TextView
        areaRel = findViewById<View>(R.id.areaRel) as RelativeLayout
        defaultCheck = findViewById<View>(R.id.defaultCheck) as CheckBox
        defaultAddressLin = findViewById<View>(R.id.defaultAddressLin) as RelativeLayout
    }

    private fun initData() {
        // Starts with the stored phone number; when an address is being edited, updateView
        // replaces it with that address's mobile.
        telEdt!!.setText(SharedPreFerencesTools.getPhoneNo())

        areaList = SQLiteDBAreaInfo.getAreaAllList(SQLiteDBHelper.getInstance(), "")//获取所有地区

        // The save button later runs the command by this same key, so it must be registered before
        // any save.
        ZLApplication.getInstance().addCommand("address_manager_add", AddressMangerCommand(AddressAdd()))
        if(intent.extras!=null) {
            addressBean=intent.extras!!["addressBean"] as AddressBean
        }
        updateView()
    }

    private fun updateView() {
        if (addressBean!=null) {
            nameEdt!!.setText(addressBean!!.name)
            postalCodeEdt!!.setText(addressBean!!.code)
            telEdt!!.setText(addressBean!!.mobile)
            addressEdt!!.setText(addressBean!!.address)
            areaValueTv!!.text = addressBean!!.areaName
            // The area id goes in the tag, not the text. Save checks this tag and sends it, cast
            // to Int, as "area".
            areaValueTv!!.tag = addressBean!!.area
            // Any non-zero is_yes counts as the default address, so 1 checks the box and 0 leaves
            // it clear.
            defaultCheck!!.isChecked = addressBean!!.is_yes != 0
        }
    }


    private fun initMonitor() {
        // All four views go through Click, which picks the action by view id.
        backBtn!!.setOnClickListener(Click())
        operationBtn!!.setOnClickListener(Click())
        areaRel!!.setOnClickListener(Click())
        defaultAddressLin!!.setOnClickListener(Click())
    }


    /**
     * 地址数据加载dialog方式
     */
    private fun showAreaDialog() {

        if (areaList == null || areaList!!.size == 0) {
            ToastView.ToastShow(this@AddressAddActivity, "暂无信息可选", 0)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this@AddressAddActivity, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            var mAdapter: TreeListViewAdapter<*>? = null
            try {

                mAdapter = SimpleTreeAdapter(listView, this@AddressAddActivity, areaList, 0)
                mAdapter.setOnTreeNodeClickListener(object: TreeListViewAdapter.OnTreeNodeClickListener {
                    override fun onClick(node: Node, position: Int) {
                        if (node.isLeaf) {//判断是否为叶子节点
                            var valueStr = ""
                            if (node.parent != null) {
                                if (node.parent!!.parent != null) {
                                    valueStr = node.parent!!.parent!!.name
                                }
                                valueStr += node.parent!!.name
                            }
                            valueStr += node.name
                            areaValueTv!!.text = valueStr
                            areaValueTv!!.tag = node.id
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

    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {
            // The soft keyboard is closed on every click, before the id is checked.
            PublicTools.closeBoard(this@AddressAddActivity, v)
            when (v.id) {
                R.id.backBtn -> {
                    finish()
                }

                R.id.defaultAddressLin -> {
                    // Tapping anywhere on the row flips the checkbox, so the row acts as one large
                    // toggle.
                    defaultCheck!!.isChecked = !defaultCheck!!.isChecked
                }

                R.id.areaRel -> {
                    val mIntent = Intent().setClass(this@AddressAddActivity, AreaListActivity::class.java)
                    mIntent.putExtra("type", 0)
                    // onActivityResult matches request code 1001 to read the chosen area back.
                    startActivityForResult(mIntent, 1001)
                }
                R.id.operationBtn -> {
                    // Trimming with the predicate <= ' ' strips spaces and control characters at
                    // both ends, the same as Java's String.trim.
                    val nameStr = nameEdt!!.text.toString().trim { it <= ' ' }
                    val telStr = telEdt!!.text.toString().trim { it <= ' ' }
                    val postalCodeStr = postalCodeEdt!!.text.toString().trim { it <= ' ' }
                    val addressStr = addressEdt!!.text.toString().trim { it <= ' ' }
                    val areaStr = areaValueTv!!.text.toString().trim { it <= ' ' }
                    // Checks run in order: name, phone, detail address, area. The first failure
                    // shows a toast, shakes that field and returns, so only one error shows at a
                    // time. Postal code is never checked and may be sent empty.
                    if (TextUtils.isEmpty(nameStr)) {
                        ToastView.ToastShow(this@AddressAddActivity, "姓名不能为空", 0)
                        PublicTools.Animshake(nameEdt)
                        return
                    }

                    if (TextUtils.isEmpty(telStr)) {
                        ToastView.ToastShow(this@AddressAddActivity, "电话不能为空", 0)
                        PublicTools.Animshake(telEdt)
                        return
                    }


                    if (TextUtils.isEmpty(addressStr)) {
                        ToastView.ToastShow(this@AddressAddActivity, "详细地址不能为空", 0)
                        PublicTools.Animshake(addressEdt)
                        return
                    }

                    // The area is checked by its tag, because a null tag means no area id was ever
                    // set, whatever text the view shows.
                    if (areaValueTv!!.tag == null) {
                        ToastView.ToastShow(this@AddressAddActivity, "请选择所在区域", 0)
                        PublicTools.Animshake(areaRel)
                        return
                    }
                    if (dataMap == null) {
                        // The map is reused across saves and cleared each time, so no key from an
                        // earlier attempt stays in the next request.
                        dataMap = HashMap()
                    } else {
                        dataMap!!.clear()
                    }

                    // For example, editing an address with id 12 sends adr_id 12 and dotype
                    // "edit". A new address sends 0 and "add".
                    val addressId=if (addressBean==null)0 else addressBean!!.id
                    // "id" carries the stored user id, while the address's own id goes under
                    // "adr_id".
                    dataMap!!["id"] = SharedPreFerencesTools.getUserId()
                    dataMap!!["adr_id"] = addressId//地址ID
                    dataMap!!["name"] = nameStr//联系人
                    dataMap!!["mobile"] = telStr//电话
                    dataMap!!["code"] = postalCodeStr//邮政编码
                    dataMap!!["area"] = areaValueTv!!.tag as Int//地区
                    dataMap!!["address"] = addressStr//地址
                    if (defaultCheck!!.isChecked) {
                        dataMap!!["is_yes"] = 1//是否默认地址
                    } else {
                        dataMap!!["is_yes"] = 0//是否默认地址
                    }
                    dataMap!!["dotype"] = if (addressId== 0) "add" else "edit"//操作类型 add 无地址ID的情况 edit 有地址ID 的情况

                    // The loading dialog opens before the command runs; onFinish and onError both
                    // close it.
                    showLoadingDialog(resources.getString(R.string.sub_data_tip))
                    ZLApplication.getInstance().doCommand("address_manager_add")
                }


                else -> {
                }
            }
        }

    }

    private inner class AddressAdd : AddressManagerCore {
        override fun onStart(reqMap: Map<String, Any>) {

        }

        /**
         * Returns the live map, not a copy, and returns null if no save has filled it yet.
         */
        override fun getMap(): Map<String, Any>? {
            return dataMap
        }

        override fun onFinish(code: Int, message: String, addressList: List<AddressBean>?) {
            dismissLoadingDialog()
            // A code of 1 means success: an empty intent goes back with RESULT_OK and the screen
            // closes. Any other code shows the returned message and keeps the form open for
            // another try.
            if (code == 1) {
                val mIntent = Intent()
                setResult(Activity.RESULT_OK,mIntent)
                finish()
            } else {
                ToastView.ToastShow(this@AddressAddActivity, message, 0)
            }
        }

        /**
         * On failure the loading dialog is closed, a toast says so, and the screen stays open.
         */
        override fun onError(e: Exception) {
            dismissLoadingDialog()
            ToastView.ToastShow(this@AddressAddActivity, "提交失败，请稍后重试", 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // Cancelled or failed results are ignored, so the current area stays as it is. For an OK
        // result, the extras are assumed to be present.
        if (resultCode == Activity.RESULT_OK) {
            val bundle = mIntent!!.extras!!
            if (requestCode == 1001) {
                val areaName = bundle.getString("areaName")//地区名称
                // getInt gives 0 when "areaId" is missing. The tag would then be 0 rather than
                // null, so the area check on save would pass.
                val areaId = bundle.getInt("areaId")
                areaValueTv!!.text = areaName
                // The area id is stored as an Int, which matches the "as Int" cast that save makes
                // when it builds the request.
                areaValueTv!!.tag = areaId
                Logger.i("Litest", "获取到地区  " + areaName + "  " + areaId)
            }
        }
    }
}
