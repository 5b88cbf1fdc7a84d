/*
 * Binds a list of recruitment records to rows that show each title and the day it was updated.
 * Rows follow the holder pattern: a new row is inflated and its views cached in a holder on the
 * tag, while a reused row gets that holder back, so any view passed in must have come from this
 * adapter. setData stores the list by reference, and the list view redraws only after the caller
 * notifies the adapter.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.RecruitBean
import com.vallerix.proj.tools.DateUtil

import java.text.DecimalFormat

class JobMyApplyAdapter(context: Context) : BaseAdapter() {

    private var list: List<RecruitBean>? = null
    private val mInflater: LayoutInflater

    private val df = DecimalFormat("######0")

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    fun setData(list: List<RecruitBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        // A null list counts as empty, which keeps getView from reaching its list!! dereferences.
        return if (list == null) {
            0
        } else list!!.size
    }

    override fun getItem(position: Int): Any {

        return if (list == null || list!!.size == 0) {
            position
        } else list!![position]

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder?
        var convertView = convertView
        if (convertView == null) {
            holder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_job_my_apply, null)
            holder.dateTv = convertView!!.findViewById<View>(R.id.dateTv) as TextView
            holder.titleTv = convertView.findViewById<View>(R.id.titleTv) as TextView
            holder.tipImg = convertView.findViewById<View>(R.id.tipImg) as ImageView

            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.titleTv!!.text = list!![position].title
        // Only year, month and day are shown; the time of day is dropped.
        holder.dateTv!!.text = DateUtil.LongToString(list!![position].update_time, "yyyy-MM-dd")

        return convertView
    }

    inner class ViewHolder {
        internal var dateTv: TextView? = null
        internal var titleTv: TextView? = null
        internal var tipImg: ImageView? = null
    }

}
