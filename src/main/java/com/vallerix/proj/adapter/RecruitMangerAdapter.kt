/*
 * Shows a list of MyDemandBean items as recruitment-management rows with a title and an update
 * date. setData stores the list, and getCount and getItem read it. getView inflates a new row or
 * reuses an old one, caching its views in a ViewHolder kept in the view's tag.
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
import com.vallerix.proj.bean.MyDemandBean
import com.vallerix.proj.tools.DateUtil

import java.io.Serializable
import java.text.DecimalFormat

/**
 * @description: 招聘管理适配器
 */
class RecruitMangerAdapter(context: Context) : BaseAdapter() {
    private val df = DecimalFormat("######0")
    /**
     * Null means no rows; getCount returns 0 until setData supplies a list.
     */
    private var list: List<MyDemandBean>? = null
    private val mInflater: LayoutInflater

    override fun getCount(): Int {
        return if (list == null) {
            0
        } else list!!.size
    }

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    fun setData(list: List<MyDemandBean>?) {
        this.list = list
    }

    /**
     * Returns the bean cast to Serializable, or the position number itself when the list is null
     * or empty.
     */
    override fun getItem(position: Int): Any {
        return if (list != null && list!!.size != 0) {
            list!![position] as Serializable
        } else {
            position
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        // New rows are inflated and their views looked up once; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_recruit_manager, null)

            viewHolder.dateTv = convertView!!.findViewById(R.id.dateTv) as TextView
            viewHolder.titleTv = convertView.findViewById(R.id.titleTv) as TextView
            viewHolder.tipImg = convertView.findViewById(R.id.tipImg) as ImageView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.titleTv!!.text = list!![position].title
        // DateUtil formats the bean's update_time with the pattern yyyy-MM-dd, giving a date with
        // no time of day.
        viewHolder.dateTv!!.text = DateUtil.LongToString(list!![position].update_time, "yyyy-MM-dd")

        return convertView
    }

    /**
     * Holds a row's views between getView calls so a recycled row is refilled without new lookups.
     */
    inner class ViewHolder {
        internal var titleTv: TextView? = null
        internal var dateTv: TextView? = null
        internal var tipImg: ImageView? = null
    }
}
