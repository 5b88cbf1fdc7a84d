/*
 * Shows a list of MyDemandBean records, one row each, with the record's title, its total_hits
 * count and the PublicTools.getDateDays text for update_time followed by "发布". setData only
 * replaces the list reference, so the owner must call notifyDataSetChanged to have the view read
 * it again. getView reads the list without null checks. It relies on getCount returning zero while
 * no list is set, so that it is only asked for positions inside the list.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.tools.PublicTools
import java.text.DecimalFormat

/**
 * 我的需求
 */
class MyDemandAdapter(context: Context) : BaseAdapter() {
    /**
     * 数据源
     */
    private var list: List<MyDemandBean>? = null

    /**
     * 数字格式
     */
    private val df = DecimalFormat("######0")

    /**
     * Holds the row's TextViews after one findViewById pass, so a reused row skips the lookups.
     */
    inner class ViewHolder {
        internal var demandNameTv: TextView? = null//需求名称
        internal var dateTv: TextView? = null//日期
        internal var referNumTv: TextView? = null//查阅次数
    }

    private val mInflater: LayoutInflater

    /**
     * 数据
     *
     * @param list
     */
    fun setData(list: List<MyDemandBean>?) {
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
        // With no list, or an empty one, the position number itself comes back as the item.
        // Otherwise the record at that position is returned.
        return if (list == null || list!!.size == 0) position else list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView
        // A null convertView means there is no row to reuse. A new row is inflated with no parent,
        // and its holder is stored in the tag for the else branch to read back on later calls.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_my_demand, null)!!
            holder.dateTv = convertView.findViewById<View>(R.id.dateTv) as TextView
            holder.demandNameTv = convertView.findViewById<View>(R.id.demandNameTv) as TextView
            holder.referNumTv = convertView.findViewById<View>(R.id.referNumTv) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        //需求名称
        holder.demandNameTv!!.text = list!![position].title
        //查阅次数
        holder.referNumTv!!.text = "查阅次数: " + list!![position].total_hits + "次"
        //发布日期
        holder.dateTv!!.text = PublicTools.getDateDays(list!![position].update_time) + "发布"
        return convertView
    }

}
