package com.vallerix.proj.activity

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.adapter.DictListAdapter
import com.vallerix.proj.adapter.PopupListAdapter
import com.vallerix.proj.adapter.SimpleTreeAdapter
import com.vallerix.proj.bean.CategoryBean
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.SharedPreFerencesTools
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter
import com.vallerix.proj.view.DateTimePickerDialog
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

// Dialogs that let the user pick category, school, people count, job years and wages,
// plus the image option and image deletion dialogs.
class JobResumePerfectActivity : BaseActivity() {

    private var schoolEdt: TextView? = null
    private var birthdayEdt: TextView? = null
    private var peopleCountEdt: TextView? = null
    private var jobYearEdt: TextView? = null
    private var wagesEdt: TextView? = null
    private var jobTypeTv: TextView? = null

    private var schoolList: List<DictBean>? = null
    private var peopleCountList: List<DictBean>? = null
    private var jobYearList: List<DictBean>? = null
    private var wagesList: List<DictBean>? = null
    private var categoryList: List<CategoryBean>? = null
    private var opList: List<String>? = null

    private var picDelMap: MutableMap<String, Any?>? = null

    private var fileList: MutableList<FileBean>? = null


    private fun showCategoryDialog() {
        // With no categories, show a toast and open no dialog; the other pickers follow the same
        // rule for their lists.
        if (categoryList == null || categoryList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView

        var mAdapter: SimpleTreeAdapter<*>? = null
        try {
            mAdapter = SimpleTreeAdapter(listView, this, categoryList, 0)
            mAdapter.setOnTreeNodeClickListener(object : TreeListViewAdapter.OnTreeNodeClickListener {
                override fun onClick(node: Node, position: Int) {
                    // Only leaf nodes are selectable; tapping a branch leaves the dialog open.
                    if (node.isLeaf) {
                        var valueStr = ""
                        valueStr += node.getName()

                        jobTypeTv!!.setText(valueStr)
                        // The tag keeps the node id, while the text shows its name.
                        jobTypeTv!!.setTag(node.getId())

                        dialog.dismiss()
                    }
                }
            })
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        listView.setAdapter(mAdapter)
        dialog.show()
    }


    private fun dateSelect() {
        val alert = DateTimePickerDialog(this,
                object : DateTimePickerDialog.OnDateTimeSetListener {

                    override fun onDateTimeSet(year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int) {
                        // The chosen date is kept only if its parsed time is earlier than now;
                        // otherwise the field is left unchanged and a toast is shown.
                        if (System.currentTimeMillis() > DateUtil.StringToLong("" + year + "-" + monthOfYear + "-" + dayOfMonth, "yyyy-MM-dd")) {
                            // Month and day are joined without zero padding, so a single-digit
                            // month or day appears as one digit.
                            birthdayEdt!!.setText("" + year + "-" + monthOfYear + "-" + dayOfMonth)
                        } else {
                            ToastView.ToastShow(this@JobResumePerfectActivity, "所选日期不符合条件", Toast.LENGTH_SHORT)

                        }
                    }

                    override fun onDateTimeCancle() {

                    }
                })
        alert.show()
    }


    private fun showSchoolDialog() {
        if (schoolList == null || schoolList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(schoolList)
        listView.setAdapter(adapter)

        // The position indexes the same schoolList given to the adapter; the text gets the name
        // and the tag gets the id.
        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            schoolEdt!!.setText(schoolList!![arg2].name)
            schoolEdt!!.setTag(schoolList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }


    private fun showPeopleCountDialog() {
        if (peopleCountList == null || peopleCountList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(peopleCountList)
        listView.setAdapter(adapter)

        // The text gets the entry's name and the tag gets its id, as in the school picker.
        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            peopleCountEdt!!.setText(peopleCountList!![arg2].name)
            peopleCountEdt!!.setTag(peopleCountList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }


    private fun showJobYearDialog() {
        if (jobYearList == null || jobYearList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(jobYearList)
        listView.setAdapter(adapter)

        // The text gets the entry's name and the tag gets its id, as in the school picker.
        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            jobYearEdt!!.setText(jobYearList!![arg2].name)
            jobYearEdt!!.setTag(jobYearList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }


    private fun showWageslog() {
        if (wagesList == null || wagesList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = DictListAdapter(this)
        adapter.setData(wagesList)
        listView.setAdapter(adapter)

        // The text gets the entry's name and the tag gets its id, as in the school picker.
        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            wagesEdt!!.setText(wagesList!![arg2].name)
            wagesEdt!!.setTag(wagesList!![arg2].id)
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showImgOpDialog(pos: Int) {
        if (opList == null || opList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
            return
        }

        val dialog = ReviewDialog.getListViewDialog(this, "请选择")
        val listView = dialog.findViewById(R.id.listView_dialog) as ListView
        val adapter = PopupListAdapter(this)
        adapter.setData(opList)
        listView.setAdapter(adapter)

        listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            if (fileList != null && fileList!!.size > pos) {
                if (fileList!![pos].file!!.exists()) {
                    fileList!![pos].file!!.delete()
                }

                // The map is reused across deletions and cleared first, so no keys from an earlier
                // request remain.
                if (picDelMap == null) {
                    picDelMap = HashMap()
                } else {
                    picDelMap!!.clear()
                }

                picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
                // Read imageId while pos still points at this entry; removeAt below shifts every
                // later entry down by one.
                picDelMap!!["image_id"] = fileList!![pos].imageId

                // Issued after picDelMap is filled with the user id and image_id, and before the
                // entry leaves fileList.
                ZLApplication.getInstance().doCommand("work_style_pic_del")

                fileList!!.removeAt(pos)
                // Refresh the image views so they match the shortened fileList.
                setImgData()
            }
            dialog.dismiss()
        }

        dialog.show()
    }


    private fun showDelPicDialog(pos: Int) {
        val dialog = ReviewDialog.getTwoBtnDialog(this, "提示", resources.getString(R.string.pic_tip_del))
        val okBtn = dialog.findViewById(R.id.ok) as Button

        okBtn.setOnClickListener {

            // Same guard and steps as the image option dialog: delete the local file if present,
            // fill picDelMap, issue the delete command, then drop the entry.
            if (fileList != null && fileList!!.size > pos) {
                if (fileList!![pos].file!!.exists()) {
                    fileList!![pos].file!!.delete()
                }

                if (picDelMap == null) {
                    picDelMap = HashMap()
                } else {
                    picDelMap!!.clear()
                }

                picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
                picDelMap!!["image_id"] = fileList!![pos].imageId

                ZLApplication.getInstance().doCommand("work_style_pic_del")

                fileList!!.removeAt(pos)
                setImgData()
            }

            dialog.dismiss()
        }

        dialog.show()
    }
}
