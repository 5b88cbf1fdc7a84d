/*
 * Lists a nullable list of strings set through setData, giving a count of zero while no list is
 * set. Each row is inflated from R.layout.adapter_design once, and its five child views are looked
 * up and kept in a ViewHolder stored in the row's tag, so recycled rows reuse them without another
 * lookup.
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

import java.text.DecimalFormat

class DesignDemanddapter(context: Context) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val df: DecimalFormat = DecimalFormat("######0.00")

    /**
     * Stays null until setData is called, and getCount treats null the same as an empty list.
     */
    private var list: List<String>? = null

    /**
     * Only swaps the reference; the adapter is not notified here, so a caller that wants the rows
     * redrawn has to notify it afterwards.
     */
    fun setData(list: List<String>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Returns the string at position when a non-empty list is set, and otherwise the position
     * itself boxed as an Int, so with no list position 3 yields 3; an out-of-range position on a
     * non-empty list throws from List.get.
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

            view = mInflater.inflate(R.layout.adapter_design, null)

            viewHolder = ViewHolder()
            viewHolder.imgView = view.findViewById(R.id.imgView) as ImageView
            viewHolder.titleTv = view.findViewById(R.id.titleTv) as TextView
            viewHolder.descTv = view.findViewById(R.id.descTv) as TextView
            viewHolder.operationTv = view.findViewById(R.id.operationTv) as TextView
            viewHolder.distanceTv = view.findViewById(R.id.distanceTv) as TextView

            view.tag = viewHolder

        } else {
            view = convertView
            // A recycled row must carry a ViewHolder from this adapter in its tag, or the cast
            // throws.
            viewHolder = view.tag as ViewHolder
        }

        return view
    }

    inner class ViewHolder {

        internal var imgView: ImageView? = null
        internal var titleTv: TextView? = null
        internal var descTv: TextView? = null
        internal var operationTv: TextView? = null
        internal var distanceTv: TextView? = null
    }

}
