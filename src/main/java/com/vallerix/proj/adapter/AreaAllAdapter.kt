/*
 * Lists areas for selection, showing only each area's name in a single TextView per row. Rows are
 * recycled through a ViewHolder kept in the view tag. setData just swaps the list reference
 * without notifying the view.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.bean.AreaBean
import java.text.DecimalFormat

/**
 * 选择地区界面适配器
 */
class AreaAllAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context) // 填充器
    private var list: List<AreaBean>? = null
    private val df = DecimalFormat("######0.00") // 格式化小数

    /**
     * 设置列表
     */
    fun setData(list: List<AreaBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        // No list means zero rows, so getView only runs once setData has supplied one.
        return if (list == null) 0 else list!!.size
    }

    override fun getItem(position: Int): Any {
        return if (list != null && list!!.size != 0) {
            list!![position]
        } else {
            // When the list is empty, the position is returned in place of an AreaBean.
            position
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(
                    R.layout.adapter_area_all, null)
            holder.chooseTv = view
                    .findViewById<View>(R.id.chooseTv) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // The name is set on every bind because a recycled row still holds the text of its
        // previous area.
        holder.chooseTv!!.text = list!![position].name
        return view
    }

    inner class ViewHolder {
        internal var chooseTv: TextView? = null
    }

}
