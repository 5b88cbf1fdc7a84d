/*
 * Binds a list of raw key-value maps to recommendation rows in a ListView-style widget. setData
 * stores the list, and getCount and getItem read it. getView turns each map into a MyDemandBean
 * through parse, then fills the title, description, company, price, area and image views. Rows are
 * reused through a ViewHolder kept in each view's tag. Remote images go through the shared
 * ImageLoader, using options built once in init with disk caching and rounded corners.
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

class RecommandAdapter(context: Context) : BaseAdapter() {
    private val df = DecimalFormat("######0.00")
    /**
     * Nullable backing list; null is treated as an empty adapter, so getCount returns 0.
     */
    private var list: List<Map<String, Any>>? = null
    private val mInflater: LayoutInflater
    /**
     * Configured once in init; getView calls build() on it for every image load, so all rows share
     * the same display options.
     */
    private val builder: DisplayImageOptions.Builder

    override fun getCount(): Int {
        return if (list == null) {
            0
        } else list!!.size
    }

    init {
        this.mInflater = LayoutInflater.from(context)

        // Disk caching and a rounded-corner displayer with a 10-pixel radius are set on this
        // builder below.
        builder = DisplayImageOptions.Builder()

        // 设置下载的图片是否缓存在SD卡中
        builder!!.cacheOnDisk(true)

        // 图片加载方式
        builder!!.displayer(RoundedBitmapDisplayer(10))
    }

    /**
     * Only replaces the reference; visible rows change once the adapter is notified.
     */
    fun setData(list: List<Map<String, Any>>?) {
        this.list = list
    }

    override fun getItem(position: Int): Any {
        // With a null or empty list this returns the position number itself instead of a row map.
        return if (list != null && list!!.size != 0) {
            list!![position]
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
        // A fresh row is inflated and its six child views are looked up once. The holder goes into
        // the tag so reused rows skip findViewById.
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_recommand, null)

            viewHolder.imgView = convertView!!.findViewById(R.id.imgView) as ImageView
            viewHolder.titleTv = convertView.findViewById(R.id.titleTv) as TextView
            viewHolder.descTv = convertView.findViewById(R.id.descTv) as TextView
            viewHolder.companyTv = convertView.findViewById(R.id.companyTv) as TextView
            viewHolder.distanceTv = convertView.findViewById(R.id.distanceTv) as TextView
            viewHolder.priceTv = convertView.findViewById(R.id.priceTv) as TextView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        // Relies on setData having supplied a list that covers this position; the map is parsed
        // again on every call.
        val perBean = MyDemandBean.parse(this.list!![position])

        viewHolder.titleTv!!.text = perBean.title
        // The literal text "null" is shown as blank, for desc here and for name on the next line.
        viewHolder.descTv!!.text = if (perBean.desc == "null") "" else perBean.desc
        viewHolder.companyTv!!.text = if (perBean.name == "null") "" else perBean.name

        //不为空，显示
        if (viewHolder.companyTv!!.text.toString().trim() == "") {
            // The company line is hidden when its trimmed text is empty, so rows without a name
            // collapse that view.
            viewHolder.companyTv!!.visibility = View.GONE
        } else {
            viewHolder.companyTv!!.visibility = View.VISIBLE
        }

        // Prices containing 价格 are shown unchanged; any other value gets a currency prefix, so
        // "12.50" becomes "￥ 12.50".
        viewHolder.priceTv!!.text = if (perBean.price.contains("价格")) perBean.price else "￥ " + perBean.price
        viewHolder.distanceTv!!.text = perBean.areaName

        //图片
        if (perBean.photoImg != "" && perBean.photoImg != "null") {
            // Reached only for a non-empty path other than "null", which is appended to
            // NetConfig.RES_ROOT. The else branch sets a default drawable so a recycled row does
            // not keep a previous image.
            val imageLoader = ImageLoader.getInstance()
            val url = NetConfig.RES_ROOT + perBean.photoImg
            imageLoader.displayImage(url, viewHolder.imgView!!, builder!!.build())
        } else {
            viewHolder.imgView!!.setImageResource(R.drawable.default_pic_bg)
        }

        return convertView
    }

    /**
     * Caches one row's child views; the fields stay null until getView fills them on inflation.
     */
    inner class ViewHolder {
        internal var imgView: ImageView? = null
        internal var titleTv: TextView? = null
        internal var descTv: TextView? = null
        internal var companyTv: TextView? = null
        internal var distanceTv: TextView? = null
        internal var priceTv: TextView? = null
    }
}
