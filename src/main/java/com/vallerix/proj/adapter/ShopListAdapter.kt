/*
 * Binds a list of ShopBean items to rows inflated from adapter_shop_list. Each row shows the
 * item's name, an optional description and an image loaded with Universal Image Loader from
 * NetConfig.RES_ROOT plus the item's avatar path. setData only swaps the list reference that
 * getCount, getItem and getView read, and does not itself notify the list view. getView reuses
 * recycled rows through a ViewHolder kept in the view tag. Every image request takes its options
 * from one builder, which init sets up with disk caching and rounded corners.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.bean.ShopBean

import java.text.DecimalFormat

class ShopListAdapter(private val context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater
    private val df = DecimalFormat("######0.00")
    /**
     * Stays null until setData is called; a null list counts as zero rows.
     */
    private var list: List<ShopBean>? = null

    private val builder = DisplayImageOptions.Builder()

    init {
        mInflater = LayoutInflater.from(context)

        // 新建默认的图片显示选项
        builder.cacheOnDisk(true)
        // Image corners are rounded with a radius of 10 pixels.
        builder.displayer(RoundedBitmapDisplayer(10))
    }

    fun setData(data: List<ShopBean>?) {
        list = data
    }

    override fun getCount(): Int {
        return if (list == null)
            0
        else
            list!!.size
    }

    override fun getItem(position: Int): Any {
        // With no data this returns the position number itself rather than a ShopBean.
        return if (list == null || list!!.size == 0)
            position
        else
            list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val resultView: View
        // Only a fresh inflate looks up the child views; a recycled row gets its holder back from
        // the tag set below.
        if (convertView == null) {
            viewHolder = ViewHolder()
            resultView = mInflater.inflate(R.layout.adapter_shop_list, null)!!
            viewHolder.selectBtn = resultView.findViewById(R.id.selectBtn) as? Button
            viewHolder.goodsImg = resultView.findViewById(R.id.goodsImg) as ImageView
            viewHolder.goodsNameTv = resultView.findViewById(R.id.goodsNameTv) as TextView
            viewHolder.goodsPriceTv = resultView.findViewById(R.id.goodsPriceTv) as TextView
            viewHolder.goodsPriceTv!!.setMaxLines(2)

            resultView.tag = viewHolder
        } else {
            resultView = convertView
            viewHolder = resultView.tag as ViewHolder
        }

        // getView is only asked for positions below getCount, and getCount is zero while list is
        // null.
        val dataList = list!!

        // The description is hidden when it is empty or the literal text "null"
        val desc = dataList[position].desc
        if (desc != "" && desc != "null") {
            // goodsPriceTv holds the description text. Both branches set its visibility, so a
            // recycled row never keeps the previous item's state.
            viewHolder.goodsPriceTv!!.text = dataList[position].desc
            viewHolder.goodsPriceTv!!.visibility = View.VISIBLE
        } else {
            viewHolder.goodsPriceTv!!.visibility = View.GONE
        }

        viewHolder.goodsNameTv!!.text = dataList[position].name

        // build() is called once per row, and each call gives options carrying the settings fixed
        // in init.
        ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + dataList[position].avatar, viewHolder.goodsImg!!, builder.build())

        return resultView
    }

    inner class ViewHolder {
        internal var selectBtn: Button? = null
        internal var goodsImg: ImageView? = null
        internal var goodsNameTv: TextView? = null
        internal var goodsPriceTv: TextView? = null
    }
}
