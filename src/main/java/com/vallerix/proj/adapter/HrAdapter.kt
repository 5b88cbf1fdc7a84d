/*
 * Shows a list of MyDemandBean records as rows with a title, an optional company name, an area
 * name and a time text made by PublicTools.getDateDays from update_time. setData swaps in the
 * list, getCount reports its size, and getView fills a recycled or newly inflated row for a
 * position. The row's four text views are kept in a ViewHolder stored in the view's tag, so
 * recycled rows skip the lookups.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.tools.PublicTools

import java.text.DecimalFormat

class HrAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    private val df = DecimalFormat("######0.00")
    private var list: List<MyDemandBean>? = null

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    /**
     * Keeps the caller's list object; nothing here notifies the list view, so a new list only
     * shows once the view is refreshed by other means.
     */
    fun setData(list: List<MyDemandBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun getItem(position: Int): Any {
        return if (list != null && list!!.size != 0)
            list!![position]
        else
            position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val viewHolder: ViewHolder

        // A null convertView means a new row: the layout is inflated and its views are looked up
        // once, then cached in the tag for later reuse.
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_hr, null)!!
            viewHolder.titleTv = convertView.findViewById(R.id.titleTv) as TextView
            viewHolder.timeTv = convertView.findViewById(R.id.timeTv) as TextView
            viewHolder.operationTv = convertView.findViewById(R.id.operationTv) as TextView
            viewHolder.companyNameTv = convertView.findViewById(R.id.companyNameTv) as TextView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.titleTv!!.text = list!![position].title
        // A company name equal to the empty string or to the literal text "null" hides the view
        // instead, leaving its old text untouched.
        if (list!![position].company_name != "" && list!![position].company_name != "null") {
            viewHolder.companyNameTv!!.text = list!![position].company_name
            viewHolder.companyNameTv!!.visibility = View.VISIBLE
        } else
            viewHolder.companyNameTv!!.visibility = View.GONE

        viewHolder.operationTv!!.text = list!![position].areaName
        viewHolder.timeTv!!.text = PublicTools.getDateDays(list!![position].update_time)

        return convertView
    }

    inner class ViewHolder {
        internal var titleTv: TextView? = null
        internal var companyNameTv: TextView? = null
        internal var operationTv: TextView? = null
        internal var timeTv: TextView? = null
    }

}
