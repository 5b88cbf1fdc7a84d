/*
 * Shows a list of goods as inflated rows, one row per GoodsBean handed in through setData.
 * getCount and getItem read the same list reference, and getView fills each row's name, secondary
 * name, price, category, area and image from the bean at that position. Image loading uses a
 * shared options builder set up once per adapter, with disk caching and rounded corners. Every
 * call to getView inflates a fresh row, so no row view is reused.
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
import com.vallerix.proj.bean.GoodsBean

import java.io.Serializable
import java.text.DecimalFormat

class EquipmentMaterialAdapter(context: Context) : BaseAdapter() {
    /**
     * Stays null until setData is called; getCount reports 0 while it is null, so getView is not
     * reached for an empty adapter.
     */
    private var list: List<GoodsBean>? = null
    inner class ViewHolder {
        internal var imgView: ImageView? = null
        internal var titleTv: TextView? = null
        internal var descTv: TextView? = null
        internal var priceTv: TextView? = null
        internal var operationTv: TextView? = null
        internal var distanceTv: TextView? = null
    }
    /**
     * Always prints two decimals and at least one integer digit, e.g. 12.5 becomes "12.50" and
     * 0.456 becomes "0.46".
     */
    private val df = DecimalFormat("######0.00")
    private val mInflater: LayoutInflater
    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Only swaps the reference; the list view shows the new rows after the caller triggers a
     * refresh such as notifyDataSetChanged.
     */
    fun setData(list: List<GoodsBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return if (list == null) {
            0
        } else {
            (list as List<GoodsBean>).size
        }
    }

    /**
     * With no data the position itself comes back as the item; otherwise the bean is returned cast
     * to Serializable, so GoodsBean must implement it or this cast throws.
     */
    override fun getItem(position: Int): Any {
        return if (list == null || (list as List<GoodsBean>).size == 0) {
            position
        } else {
            (list as List<GoodsBean>)[position] as Serializable
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Shared by every row: options are built from it on each bind, with disk caching and a corner
     * radius of 10.
     */
    private val builder = DisplayImageOptions.Builder()
    init {
        builder.cacheOnDisk(true)
        builder.displayer(RoundedBitmapDisplayer(10))
    }
    /**
     * convertView is ignored, so each call inflates and looks up all six views again.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = ViewHolder()
        val mView = mInflater.inflate(R.layout.adapter_equipment_material, null)
        holder.imgView = mView.findViewById<View>(R.id.imgView) as ImageView
        holder.titleTv = mView.findViewById<View>(R.id.titleTv) as TextView
        holder.descTv = mView.findViewById<View>(R.id.descTv) as TextView
        holder.priceTv = mView.findViewById<View>(R.id.priceTv) as TextView
        holder.operationTv = mView.findViewById<View>(R.id.operationTv) as TextView
        holder.distanceTv = mView.findViewById<View>(R.id.distanceTv) as TextView
        // The holder is attached as the tag, but this adapter never reads it back.
        mView.tag = holder

        holder.titleTv!!.text = list!![position].goods_name
        holder.descTv!!.text = list!![position].goods_names
        holder.priceTv!!.text = "￥ " + df.format(list!![position].price)
        holder.operationTv!!.text = list!![position].cateName
        holder.distanceTv!!.text = list!![position].areaName

        // Empty or "null" image paths fall back to the default picture
        if (list!![position].img_url != "" && list!![position].img_url != "null") {
            ImageLoader.getInstance().displayImage(
                NetConfig.RES_ROOT + list!![position].img_url,
                holder.imgView!!, builder.build()
            )
            // The image view's tag records the full URL just requested, which other code can
            // compare against the view's current row.
            holder.imgView!!.tag = NetConfig.RES_ROOT + list!![position].img_url
        } else {
            holder.imgView!!.setImageResource(R.drawable.default_pic_bg)
        }
        return mView
    }
}
