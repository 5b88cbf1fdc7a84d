/*
 * Shows a list of MyDemandBean records as adapter_demand rows in a BaseAdapter-backed list. The
 * caller passes the list to setData, getCount and getItem read it, and getView builds one row per
 * position. Each row gets text fields from the record and a photo, loaded through the shared
 * ImageLoader with the options set up at construction. The list is held by reference, so its size
 * must not change between getCount and getView, because getView indexes it directly.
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
import com.vallerix.proj.bean.MyDemandBean

import java.text.DecimalFormat

class DemandAdapter(context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    /**
     * Display options shared by all rows: disk caching is on and corners are rounded with radius
     * 10. build() is called once per row from this single builder.
     */
    private val builder: DisplayImageOptions.Builder
    private var list: List<MyDemandBean>? = null
    private val df = DecimalFormat("######0.00")

    init {
        mInflater = LayoutInflater.from(context)
        builder = DisplayImageOptions.Builder()
        builder.cacheOnDisk(true)
        builder.displayer(RoundedBitmapDisplayer(10))
    }

    /**
     * Only swaps the reference and does not notify the attached view, so the caller has to trigger
     * a refresh after calling this.
     */
    fun setData(list: List<MyDemandBean>?) {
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
        val holder = ViewHolder()
        var view: View? = null
        // Inflates a fresh row and looks up every child by id on each call, then stores the holder
        // in the view's tag.
        view = mInflater.inflate(R.layout.adapter_demand, null)
        holder.imgView = view!!.findViewById(R.id.imgView) as ImageView
        holder.titleTv = view!!.findViewById(R.id.titleTv) as TextView
        holder.descTv = view.findViewById(R.id.descTv) as TextView
        holder.star1Img = view.findViewById(R.id.star1Img) as ImageView
        holder.star2Img = view.findViewById(R.id.star2Img) as ImageView
        holder.star3Img = view.findViewById(R.id.star3Img) as ImageView
        holder.star4Img = view.findViewById(R.id.star4Img) as ImageView
        holder.star5Img = view.findViewById(R.id.star5Img) as ImageView
        holder.companyTv = view.findViewById(R.id.companyTv) as TextView
        holder.distanceTv = view.findViewById(R.id.distanceTv) as TextView
        holder.priceTv = view.findViewById(R.id.priceTv) as TextView
        view!!.tag = holder
        holder.titleTv!!.text = list!![position].title
        // Fields holding the literal text "null" are shown as empty text.
        holder.descTv!!.text = if (list!![position].fu_title == "null") "" else list!![position].fu_title
        holder.companyTv!!.text = if (list!![position].name == "null") "" else list!![position].name
        // An empty price shows a fixed label, a price already containing 价格 is shown unchanged,
        // and any other value gets a currency prefix, so "120" becomes "￥ 120".
        holder.priceTv!!.text = if (list!![position].price.equals("")) "价格面议" else if (list!![position].price.contains("价格")) list!![position].price else "￥ " + list!![position].price
        holder.distanceTv!!.text = list!![position].areaName
        // Empty or "null" photo paths show the default_pic_bg drawable. Any other path is appended
        // to NetConfig.RES_ROOT and loaded asynchronously.
        if (list!![position].photoImg.equals("") || list!![position].photoImg.equals("null")) {
            holder.imgView!!.setImageResource(R.drawable.default_pic_bg)
        } else {
            val imageLoader = ImageLoader.getInstance()
            imageLoader.displayImage(NetConfig.RES_ROOT + list!![position].photoImg, holder.imgView!!, builder.build())
        }
        return view
    }

    internal inner class ViewHolder {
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
        internal var priceTv: TextView? = null
    }
}
