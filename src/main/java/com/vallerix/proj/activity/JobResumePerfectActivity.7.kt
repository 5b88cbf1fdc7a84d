package com.vallerix.proj.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.vallerix.proj.R
import com.vallerix.proj.adapter.DictListAdapter
import com.vallerix.proj.bean.DictBean
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.view.ReviewDialog
import com.vallerix.proj.view.ToastView

class JobResumePerfectActivity : BaseActivity() {

    private var nativePlaceEdt: TextView? = null
    private var jobAddressEdt: TextView? = null
    private var jobTypeTv: TextView? = null
	private var belongAreaEdt: TextView? = null
    private var qualificationEdt: TextView? = null
    private var zhuanEdt: TextView? = null
    private var zhuanList: List<DictBean>? = null
    private var qualificationList: List<DictBean>? = null

    private fun showQualificationDialog() {
        // A null or empty list shows a toast instead of an empty dialog.
        if (qualificationList == null || qualificationList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            val areaAdapter = DictListAdapter(this)
            areaAdapter.setData(qualificationList)
            listView.adapter = areaAdapter
            // arg2 is the clicked position, which indexes qualificationList directly because the
            // adapter was filled from that same list.
            listView.onItemClickListener = AdapterView.OnItemClickListener { arg0, arg1, arg2, arg3 ->
                qualificationEdt!!.text = qualificationList!![arg2].name
                // The text shows the name and the tag holds the id, so later reads of the chosen
                // id come from the tag, not the text.
                qualificationEdt!!.tag = qualificationList!![arg2].id
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun showZhuanDialog() {
        // Same rule as the qualification picker: nothing to choose means a toast, no dialog.
        if (zhuanList == null || zhuanList!!.size == 0) {
            ToastView.ToastShow(this, "暂无信息可选", Toast.LENGTH_SHORT)
        } else {
            val dialog = ReviewDialog.getListViewDialog(this, "请选择")
            val listView = dialog.findViewById<View>(R.id.listView_dialog) as ListView
            val areaAdapter = DictListAdapter(this)
            areaAdapter.setData(zhuanList)
            listView.adapter = areaAdapter
            listView.onItemClickListener = AdapterView.OnItemClickListener { arg0, arg1, arg2, arg3 ->
                zhuanEdt!!.text = zhuanList!![arg2].name
                zhuanEdt!!.tag = zhuanList!![arg2].id
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * 接收结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, mIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, mIntent)
        // Cancelled results or ones without extras leave every field as it was.
        if (resultCode == RESULT_OK && mIntent != null) {
            if (mIntent.extras != null) {
                val bundle = mIntent.extras
                // Codes 1001, 1003 and 1005 return the same areaName/areaId extras and differ only
                // in which field they fill, so the request code alone picks the target view.
                if (requestCode == 1001) {
                    val areaName = bundle!!.getString("areaName")
                    // getInt yields 0 when the extra is absent, so a missing id lands in the tag
                    // as 0.
                    val areaId = bundle.getInt("areaId")

                    nativePlaceEdt!!.text = areaName
                    nativePlaceEdt!!.tag = areaId

                    Logger.i("Litest", "获取到地区  $areaName  $areaId")
                }
                if (requestCode == 1002) {
                    val categoryName = bundle!!.getString("categoryName")
                    val cateroryId = bundle.getInt("categoryId")

                    jobTypeTv!!.text = categoryName
                    jobTypeTv!!.tag = cateroryId

                    Logger.i("Litest", "获取到类别  $categoryName  $cateroryId")
                }
                if (requestCode == 1003) {
                    val areaName = bundle!!.getString("areaName")
                    val areaId = bundle.getInt("areaId")

                    jobAddressEdt!!.text = areaName
                    jobAddressEdt!!.tag = areaId
                    Logger.i("Litest", "获取到地区  $areaName  $areaId")
                }
				if (requestCode == 1005) {
				    val areaName = bundle!!.getString("areaName")
				    val areaId = bundle.getInt("areaId")
				
				    belongAreaEdt!!.text = areaName
					belongAreaEdt!!.tag = areaId
				    Logger.i("Litest", "获取到地区  $areaName  $areaId")
				}
            }
        }
    }

    private inner class Click : View.OnClickListener {

        override fun onClick(v: View) {


        }
    }
}
