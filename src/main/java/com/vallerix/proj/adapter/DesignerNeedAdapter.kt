/*
 * Shows a list of DesignerNeedBean rows with title, description, a fixed company label, the area
 * name followed by a distance suffix, and a rounded image loaded through Universal Image Loader.
 * setData swaps the backing list, and getCount, getItem and getView all read from it. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag, and it expects the list to be
 * non-null with non-null areaName and img_url for every position it is asked to draw.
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
import com.vallerix.proj.bean.DesignerNeedBean

import java.text.DecimalFormat

class DesignerNeedAdapter(context: Context) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val df: DecimalFormat = DecimalFormat("######0.00")

    private var list: List<DesignerNeedBean>? = null
    /**
     * Configured once in init; getView calls build() on it for each row, so every image request
     * gets options carrying the same settings.
     */
    private val builder = DisplayImageOptions.Builder()

    /**
     * Turns on disk caching and rounds image corners with a radius of 10 pixels.
     */
    init {
        this.builder.cacheOnDisk(true)
        this.builder.displayer(RoundedBitmapDisplayer(10))
    }

    fun setData(list: List<DesignerNeedBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Returns the bean at position when a non-empty list is set, and otherwise the boxed position,
     * so a null list and position 2 give 2.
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

        // A fresh row looks up all ten child views once, including the five star images, and
        // stores them in the holder so later binds skip findViewById.
        if (convertView == null) {

            view = mInflater.inflate(R.layout.adapter_demand, null)

            viewHolder = ViewHolder()
            viewHolder.imgView = view.findViewById(R.id.imgView) as ImageView
            viewHolder.titleTv = view.findViewById(R.id.titleTv) as TextView
            viewHolder.descTv = view.findViewById(R.id.descTv) as TextView
            viewHolder.star1Img = view.findViewById(R.id.star1Img) as ImageView
            viewHolder.star2Img = view.findViewById(R.id.star2Img) as ImageView
            viewHolder.star3Img = view.findViewById(R.id.star3Img) as ImageView
            viewHolder.star4Img = view.findViewById(R.id.star4Img) as ImageView
            viewHolder.star5Img = view.findViewById(R.id.star5Img) as ImageView
            viewHolder.companyTv = view.findViewById(R.id.companyTv) as TextView
            viewHolder.distanceTv = view.findViewById(R.id.distanceTv) as TextView

            view.tag = viewHolder

        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        // getView is only requested for positions below getCount, which is nonzero only when list
        // is set, so list is non-null at these lines.
        viewHolder.titleTv!!.text = list!![position].title
        viewHolder.descTv!!.text = list!![position].desc
        viewHolder.companyTv!!.text = "示范企业 "
        // Appends a fixed distance suffix to the area name, so "X" is shown as "X<100米"; a null
        // areaName throws here.
        viewHolder.distanceTv!!.text = list!![position].areaName!! + "<100米"

        val loader = ImageLoader.getInstance()
        // The image URL is NetConfig.RES_ROOT with the bean's img_url appended, so "a.png" becomes
        // RES_ROOT followed by "a.png"; a null img_url throws before loading starts.
        val imgUrl = NetConfig.RES_ROOT + list!![position].img_url!!
        loader.displayImage(imgUrl, viewHolder.imgView!!, builder.build())

        return view
    }

    inner class ViewHolder {

        internal var imgView: ImageView? = null
        internal var titleTv: TextView? = null
        internal var descTv: TextView? = null

        internal var star1Img: ImageView? = null
        internal var star2Img: ImageView? = null
        internal var star3Img: ImageView? = null
        internal var star4Img: ImageView? = null
        internal var star5Img: ImageView? = null

        internal var companyTv: TextView? = null
        internal var distanceTv: TextView? = null
    }

}
