/*
 * Feeds a list view with rows built from string-keyed maps, showing each map's "goods_name" and
 * "desc" values in two text views. The caller hands in the list through setData, after which
 * getCount and getView read it by position. Each row view is inflated once and then recycled, with
 * a ViewHolder stored in the view's tag to keep its two text views.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.R

import java.text.DecimalFormat

class GoodsRecommandAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    private val df = DecimalFormat("######0.00")
    private var list: List<Map<String, Any>>? = null

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Stores the caller's list object itself rather than a copy, so changes made to it later show
     * up on the next redraw.
     */
    fun setData(list: List<Map<String, Any>>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun getItem(position: Int): Any {
        // With a null or empty list this returns the position number itself in place of a row.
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

        // Only a freshly inflated row looks up its text views; a recycled row gets them back from
        // its tag, which works because every row here comes from the same layout.
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_recommand, null)
            viewHolder.titleTv = convertView!!.findViewById(R.id.titleTv) as TextView
            viewHolder.descTv = convertView.findViewById(R.id.descTv) as TextView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        // Each field is set when its key is present in the row map, and cleared otherwise.
        if (list!![position].containsKey("goods_name"))
            viewHolder.titleTv!!.text = MapUtil.getString(list!![position], "goods_name")
        else
            viewHolder.titleTv!!.text = ""
        if (list!![position].containsKey("desc"))
            viewHolder.descTv!!.text = MapUtil.getString(list!![position], "desc")
        else
            viewHolder.descTv!!.text = ""

        return convertView
    }

    inner class ViewHolder {
        internal var titleTv: TextView? = null
        internal var descTv: TextView? = null
    }

}
