/*
 * Shows a list of ResumeBean records as adapter_design rows, each with name, description, category
 * name, area name and an avatar. setData replaces the list, and getCount and getItem read it.
 * getView reuses row views through a ViewHolder kept in each view's tag, so the lookups by id run
 * only when a row is first inflated.
 */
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
import com.vallerix.proj.bean.ResumeBean

import java.text.DecimalFormat

class DesignAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    private val builder: DisplayImageOptions.Builder
    private var list: List<ResumeBean>? = null
    private val df = DecimalFormat("######0.00")

    init {
        mInflater = LayoutInflater.from(context)
        builder = DisplayImageOptions.Builder()
        builder.cacheOnDisk(true)
        // A radius of 200 rounds the avatar far more strongly than the radius of 10 used for
        // demand photos, with disk caching on.
        builder.displayer(RoundedBitmapDisplayer(200))
    }

    fun setData(list: List<ResumeBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun getItem(position: Int): Any {
        // On a null or empty list this returns the position itself as an Int, not a record.
        if (list == null || list!!.size == 0) return position
        return list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view: View? = null
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is attached as the tag. Otherwise the tag set here is read back.
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(R.layout.adapter_design, null)
            holder.imgView = view!!.findViewById(R.id.imgView) as ImageView
            holder.titleTv = view!!.findViewById(R.id.titleTv) as TextView
            holder.descTv = view!!.findViewById(R.id.descTv) as TextView
            holder.operationTv = view!!.findViewById(R.id.operationTv) as TextView
            holder.distanceTv = view!!.findViewById(R.id.distanceTv) as TextView
            view!!.tag = holder
        } else {
            view = convertView
            // The cast relies on every recycled view having come from this method, since only this
            // method sets the tag.
            holder = convertView.tag as ViewHolder
        }
        holder.titleTv!!.text = list!![position].name
        holder.descTv!!.text = list!![position].desc
        holder.operationTv!!.text = list!![position].cateName
        holder.distanceTv!!.text = list!![position].areaName
        val imageLoader = ImageLoader.getInstance()
        // The avatar is always appended to NetConfig.RES_ROOT, with no placeholder branch. Because
        // rows are reused, each call reloads the image into the recycled ImageView.
        imageLoader.displayImage(NetConfig.RES_ROOT + list!![position].avatar, holder.imgView!!, builder.build())
        return view
    }

    internal inner class ViewHolder {
        internal var imgView: ImageView? = null
        internal var titleTv: TextView? = null
        internal var descTv: TextView? = null
        internal var operationTv: TextView? = null
        internal var distanceTv: TextView? = null
    }

}
