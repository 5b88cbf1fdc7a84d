/*
 * Shows each DictBean's name as a single text row, reading from a list set through setData. Rows
 * are inflated from R.layout.adapter_dict_list once, and their text view is cached in a ViewHolder
 * held in the row's tag, so recycled rows are rebound without looking the view up again.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.DictBean

import java.text.DecimalFormat

class DictListAdapter(context: Context) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val df: DecimalFormat = DecimalFormat("######0.00")

    /**
     * A null list counts as zero rows in getCount, so getView is never asked to draw a row while
     * it is null.
     */
    private var list: List<DictBean>? = null

    fun setData(list: List<DictBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Returns the DictBean at position when a non-empty list is set, and otherwise the boxed
     * position itself.
     */
    override fun getItem(position: Int): Any {

        list?.let {
            if (it.isNotEmpty()) {
                return it[position]
            }
        }
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        if (convertView == null) {

            view = mInflater.inflate(R.layout.adapter_dict_list, null)

            viewHolder = ViewHolder()
            viewHolder.chooseTv = view.findViewById(R.id.chooseTv) as TextView
            view.tag = viewHolder

        } else {
            view = convertView
            // A recycled row must carry this adapter's ViewHolder in its tag, or the cast throws.
            viewHolder = view.tag as ViewHolder
        }

        // Reruns on every call, recycled or new, so a reused row always shows the name for its
        // current position rather than the previous one.
        viewHolder.chooseTv!!.text = list!![position].name

        return view
    }

    inner class ViewHolder {
        internal var chooseTv: TextView? = null
    }

}
