/*
 * Renders a list of maps as a vertical timeline. The AcceptStation and AcceptTime entries of each
 * map are read through MapUtil.getString into two text views. The first row gets a larger, centred
 * dot drawable and one text colour, while every later row gets a smaller dot and a second colour.
 * Rows are recycled through a ViewHold kept in the view tag, and its view references are looked up
 * again on every getView call.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.R
import com.vallerix.proj.tools.PublicTools

class TimeLineAdapter(internal var context: Context) : BaseAdapter() {
    /**
     * Filled by setData; null means the adapter reports no rows.
     */
    internal var list: List<Map<String, Any>>? = null

    fun setData(data: List<Map<String, Any>>?) {
        list = data
    }

    override fun getCount(): Int {
        var count = 0
        if (list != null)
            count = list!!.size
        return count
    }

    /**
     * Returns null rather than a map while no list has been set.
     */
    override fun getItem(position: Int): Any? {
        var resultItem: Any? = null
        if (list != null)
            resultItem = list!![position]
        return resultItem
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHold
        if (convertView == null) {
            holder = ViewHold()
            convertView = LayoutInflater.from(context).inflate(R.layout.timeline_item, null)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHold
        }

        holder.imageView = convertView.findViewById(R.id.tv_round) as TextView
        holder.show = convertView.findViewById(R.id.log_address) as TextView
        holder.date = convertView.findViewById(R.id.log_date) as TextView
        // Both branches set size, background and colours, so a recycled row never keeps the first
        // row's styling.
        if (position == 0) {

            // The 18 passes through PublicTools.dip2px before use. Only this branch adds the
            // centring rule, so later rows keep the default placement.
            val lp = RelativeLayout.LayoutParams(PublicTools.dip2px(18), PublicTools.dip2px(18))
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            holder.imageView!!.layoutParams = lp
            holder.imageView!!.setBackgroundResource(R.drawable.round_bl_text)

            // toInt() turns the Long ARGB literal into the Int that setTextColor takes.
            holder.show!!.setTextColor(0xFF58C490.toInt())
            holder.date!!.setTextColor(0xFF58C490.toInt())
        } else {
            val lp = RelativeLayout.LayoutParams(PublicTools.dip2px(10), PublicTools.dip2px(10))
            holder.imageView!!.layoutParams = lp
            holder.imageView!!.setBackgroundResource(R.drawable.round_h_text)

            holder.show!!.setTextColor(0xFF7E7E7E.toInt())

            holder.date!!.setTextColor(0xFF7E7E7E.toInt())
        }

        // The two lookups use the fixed keys AcceptStation and AcceptTime on the map at this
        // position.
        holder.show!!.setText(MapUtil.getString(this.list!![position], "AcceptStation"))

        holder.date!!.setText(MapUtil.getString(list!![position], "AcceptTime"))

        return convertView
    }

    class ViewHold {
        var imageView: TextView? = null
        var show: TextView? = null
        var date: TextView? = null
    }

}
