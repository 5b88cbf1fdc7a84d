package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.bean.RecruitBean
import com.vallerix.proj.tools.PublicTools

import java.text.DecimalFormat

/**
 * Lists RecruitBean records as rows with a title, a name and area line, a time text from
 * update_time and a rounded avatar image loaded with Universal Image Loader. One
 * DisplayImageOptions.Builder is set up at construction and built afresh for every row, so all
 * avatars share the same disk caching and rounded display. getView recycles row views through a
 * ViewHolder tag and rewrites every field on each call.
 */
class HrApplyJobAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    private val df = DecimalFormat("######0.00")
    private var list: List<RecruitBean>? = null
    /**
     * Shared by all rows; options are built from it in getView, so changing it changes every later
     * image load.
     */
    private val builder: DisplayImageOptions.Builder

    init {
        this.mInflater = LayoutInflater.from(context)
        this.builder = DisplayImageOptions.Builder()
        this.builder.cacheOnDisk(true)
        // Draws loaded bitmaps with their corners rounded by a radius of 200 pixels.
        this.builder.displayer(RoundedBitmapDisplayer(200))
    }

    fun setData(list: List<RecruitBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun getItem(position: Int): Any {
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

        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_hr_apply_job, null)!!
            viewHolder.titleTv = convertView.findViewById(R.id.titleTv) as TextView
            viewHolder.timeTv = convertView.findViewById(R.id.timeTv) as TextView
            viewHolder.operationTv = convertView.findViewById(R.id.operationTv) as TextView
            viewHolder.companyNameTv = convertView.findViewById(R.id.companyNameTv) as TextView
            viewHolder.photoImg = convertView.findViewById(R.id.photoImg) as ImageView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.titleTv!!.text = list!![position].title
        // Cleared and hidden for every row, so this layout's company field never shows.
        viewHolder.companyNameTv!!.text = ""
        viewHolder.companyNameTv!!.visibility = View.GONE
        // For example a name of "X" and an area of "Y" give "X | Y".
        viewHolder.operationTv!!.text = list!![position].name + " | " + list!![position].areaName
        viewHolder.timeTv!!.text = PublicTools.getDateDays(list!![position].update_time)
        // The URL is NetConfig.RES_ROOT followed by the row's avatar path, loaded with options
        // freshly built from the shared builder.
        ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + list!![position].avatar, viewHolder.photoImg!!, builder.build())
        return convertView
    }

    inner class ViewHolder {
        internal var photoImg: ImageView? = null
        internal var titleTv: TextView? = null
        internal var companyNameTv: TextView? = null
        internal var operationTv: TextView? = null
        internal var timeTv: TextView? = null
    }

}
