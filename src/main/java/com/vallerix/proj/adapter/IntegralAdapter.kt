/*
 * Binds a list of point records to rows that show a signed whole-number amount, a blank name and a
 * full timestamp. Rows are recycled: the first call for a row inflates the layout and keeps its
 * views in a holder on the view's tag, and later calls read that holder back. setData only swaps
 * the list reference, so the list view redraws only after the caller notifies the adapter.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.IntegralBean
import com.vallerix.proj.tools.DateUtil

import java.text.DecimalFormat

class IntegralAdapter(context: Context) : BaseAdapter() {

    private var list: List<IntegralBean>? = null
    private val mInflater: LayoutInflater
    /**
     * No fraction digits are kept, so an amount of 12.6 shows as 13.
     */
    private val df = DecimalFormat("######0")

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    fun setData(list: List<IntegralBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        // Returning 0 for a null list keeps getView, which dereferences the list, from being
        // called before setData.
        return if (list == null) 0 else list!!.size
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
            convertView = mInflater.inflate(R.layout.adapter_integral, null)
            holder.billDate = convertView!!.findViewById<View>(R.id.billDate) as TextView
            holder.billName = convertView.findViewById<View>(R.id.billName) as TextView
            holder.billPrice = convertView.findViewById<View>(R.id.billPrice) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // Cleared on every bind so a recycled row never keeps text from an earlier item.
        holder.billName!!.text = ""
        // An id of -1 marks points spent, anything else points earned
        if (list!![position].id == -1) {
            holder.billPrice!!.text = "-" + df.format(list!![position].price)
        } else {
            holder.billPrice!!.text = "+" + df.format(list!![position].price)
        }
        holder.billDate!!.text = DateUtil.LongToString(list!![position].pay_time, "yyyy-MM-dd HH:mm:ss")
        return convertView
    }

    inner class ViewHolder {
        internal var billName: TextView? = null
        internal var billDate: TextView? = null
        internal var billPrice: TextView? = null
    }

}
