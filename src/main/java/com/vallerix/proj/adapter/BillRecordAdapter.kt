/*
 * Binds BillRecordBean entries to a list view, one adapter_bill_record row per record with a
 * label, a count and a date. As with the area adapter, setData replaces the backing list and the
 * caller refreshes the view. getView inflates a row only when there is no recycled view, caches
 * its three TextViews in a ViewHolder tag, and fills them from the record at that position.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.bean.BillRecordBean
import com.vallerix.proj.tools.DateUtil
import java.text.DecimalFormat

class BillRecordAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    private var list: List<BillRecordBean>? = null
    private val df = DecimalFormat("######0.00")
    fun setData(list: List<BillRecordBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Falls back to returning the position when there are no records.
     */
    override fun getItem(position: Int): Any {
        return if (list == null || list!!.size == 0) {
            position
        } else list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = null
        val holder: ViewHolder
        // Only a fresh row needs its three TextViews looked up; a recycled row already carries
        // them in its tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(R.layout.adapter_bill_record, null)
            holder.billDate = view!!.findViewById(R.id.billDate) as TextView
            holder.billName = view.findViewById(R.id.billName) as TextView
            holder.billPrice = view.findViewById(R.id.billPrice) as TextView

            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // The label joins srcDes and titleStr with a hyphen, so a srcDes of "A" and a titleStr of
        // "B" show as "A-B".
        holder.billName!!.text = list!![position].srcDes+"-"+ list!![position].titleStr
        // The amount is shown followed by the 次 suffix rather than as a price; df is not used for
        // it.
        holder.billPrice!!.text = "${list!![position].amount}次"
        // createTime is multiplied by 1000 before DateUtil formats it, treating it as seconds, so
        // 1,500 becomes 1,500,000 milliseconds.
        holder.billDate!!.text = DateUtil.LongToString(list!![position].createTime * 1000, "yyyy-MM-dd");
        return view
    }

    inner class ViewHolder {
        internal var billName: TextView? = null
        internal var billPrice: TextView? = null
        internal var billDate: TextView? = null
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
