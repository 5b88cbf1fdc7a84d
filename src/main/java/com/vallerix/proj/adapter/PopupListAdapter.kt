/*
 * Shows a plain list of strings, one TextView row per entry, as choices for a drop-down. setData
 * stores the list without refreshing, so the owner calls notifyDataSetChanged. getCount gives zero
 * while the list is null, which keeps getView from indexing a missing list.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vallerix.proj.R
import java.text.DecimalFormat

/**
 * 下拉
 */
class PopupListAdapter(context: Context) : BaseAdapter() {
    /**
     * 数据源
     */
    private var list: List<String>? = null

    /**
     * 数字格式
     */
    private val df = DecimalFormat("######0.00")

    inner class ViewHolder {
        internal var chooseTv: TextView? = null//选择活选项
    }

    private val mInflater: LayoutInflater

    /**
     * 数据
     *
     * @param list
     */
    fun setData(list: List<String>?) {
        this.list = list
    }

    init {
        //初始化视图容器
        this.mInflater = LayoutInflater.from(context)

    }

    override fun getCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun getItem(position: Int): Any {
        // Always returns the position, never the string, so callers must look the entry up in
        // their own list.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView
        // A new row is inflated only when none is offered for reuse. Its holder rides in the tag
        // for later calls.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_popup_list, null)!!
            //选择框
            holder.chooseTv = convertView.findViewById<View>(R.id.chooseTv) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        //项目名称
        holder.chooseTv!!.text = list!![position]

        return convertView
    }

}
