/*
 * Binds WithdrawalBean records to rows inflated from adapter_withdrawal. Each row shows the
 * product name, order number, order date, status and amount, and every value except the name
 * carries a fixed text prefix. setData swaps in the list that getCount, getItem and getView read.
 * getView recycles rows through a ViewHolder stored in the view tag, so the five text views are
 * found only when a row is first inflated.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.WithdrawalBean

import java.text.DecimalFormat

class WithdrawalAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    private val df = DecimalFormat("######0.00")
    private var list: List<WithdrawalBean>? = null

    init {
        mInflater = LayoutInflater.from(context)
    }

    fun setData(data: List<WithdrawalBean>?) {
        list = data
    }

    override fun getCount(): Int {
        return if (list == null)
            0
        else
            list!!.size
    }

    override fun getItem(position: Int): Any {
        // A null or empty list makes this return the position number instead of a record.
        return if (list == null || list!!.size == 0)
            position
        else
            list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val resultView: View
        // A null convertView means nothing can be recycled, so a new row is inflated and its
        // holder is attached to it.
        if (convertView == null) {
            viewHolder = ViewHolder()
            resultView = mInflater.inflate(R.layout.adapter_withdrawal, null)!!
            viewHolder.titleTv = resultView.findViewById(R.id.titleTv) as TextView
            viewHolder.timeTv = resultView.findViewById(R.id.timeTv) as TextView
            viewHolder.amountTv = resultView.findViewById(R.id.amountTv) as TextView
            viewHolder.orderNoTv = resultView.findViewById(R.id.orderNoTv) as TextView
            viewHolder.statusTv = resultView.findViewById(R.id.statusTv) as TextView

            resultView.tag = viewHolder
        } else {
            resultView = convertView
            viewHolder = resultView.tag as ViewHolder
        }

        viewHolder.titleTv!!.text = list!![position].product_name
        // order_sn, end_time, order_status and order_amount are forced non-null with !!, so a
        // record missing any of them throws when its row is bound.
        viewHolder.orderNoTv!!.text = "订单号: " + list!![position].order_sn!!
        viewHolder.timeTv!!.text = "订单日期: " + list!![position].end_time!!
        viewHolder.statusTv!!.text = "状态: " + list!![position].order_status!!
        // The amount is shown as given, prefixed with a plus sign, with no number formatting
        // applied.
        viewHolder.amountTv!!.text = "+" + list!![position].order_amount!!

        return resultView
    }

    inner class ViewHolder {
        internal var titleTv: TextView? = null
        internal var timeTv: TextView? = null
        internal var amountTv: TextView? = null
        internal var orderNoTv: TextView? = null
        internal var statusTv: TextView? = null
    }
}
