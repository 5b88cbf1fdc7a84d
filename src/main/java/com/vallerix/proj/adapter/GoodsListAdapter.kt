/*
 * Binds a list of goods, given as string-keyed maps, to list rows with a name, price, image and a
 * select button. setData stores the list, and getCount, getItem and getView all read that same
 * reference. getView reuses recycled rows through a ViewHolder kept in the view's tag, so each
 * bind must overwrite every field and listener. Tapping a row's button packs the goods id and name
 * into a GoodsBean and opens ShopGoodsDetailActivity with it.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.content.Intent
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
import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.activity.ShopGoodsDetailActivity
import com.vallerix.proj.bean.GoodsBean

import java.io.Serializable
import java.text.DecimalFormat

class GoodsListAdapter(
    private val context: Context
    ) : BaseAdapter() {
    /**
     * Each map is read by key through MapUtil: price, goods_name, img_url and goods_id.
     */
    private var list: List<Map<String, Any>>? = null
    inner class ViewHolder {
        internal var goodsImg: ImageView? = null
        internal var goodsNameTv: TextView? = null
        internal var goodsPriceTv: TextView? = null
        internal var selectBtn: Button? = null
    }
    private val df = DecimalFormat("######0.00")
    private val mInflater: LayoutInflater
    init {
        mInflater = LayoutInflater.from(context)
    }

    fun setData(list: List<Map<String, Any>>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return if (list == null) {
            0
        } else {
            (list as List<Map<String, Any>>).size
        }
    }

    /**
     * Returns the position itself when there is no data; otherwise the raw map for that row.
     */
    override fun getItem(position: Int): Any {
        return if (list == null || (list as List<Map<String, Any>>).size == 0) {
            position
        } else {
            (list as List<Map<String, Any>>)[position]
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private val builder = DisplayImageOptions.Builder()
    init {
        builder.cacheOnDisk(true)
        builder.displayer(RoundedBitmapDisplayer(10))
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mView = convertView
        val holder: ViewHolder
        // A new row is inflated and its views looked up once; recycled rows get their holder back
        // from the tag.
        if (mView == null) {
            holder = ViewHolder()
            mView = mInflater.inflate(R.layout.adapter_goods_list, null)
            holder.selectBtn = mView!!.findViewById<View>(R.id.selectBtn) as Button
            holder.goodsImg = mView.findViewById<View>(R.id.goodsImg) as ImageView
            holder.goodsNameTv = mView.findViewById<View>(R.id.goodsNameTv) as TextView
            holder.goodsPriceTv = mView.findViewById<View>(R.id.goodsPriceTv) as TextView
            mView.setTag(holder)
        } else {
            holder = mView.tag as ViewHolder
        }

        // The price is formatted with the two-decimal pattern, e.g. 3 becomes "￥ 3.00".
        holder.goodsPriceTv!!.text = "￥ " + df.format(MapUtil.getDouble(list!![position], "price")) + ""
        holder.goodsNameTv!!.text = MapUtil.getString(list!![position], "goods_name")
        // Unlike EquipmentMaterialAdapter there is no default-picture fallback, so the image URL
        // is always requested, even when img_url is empty.
        ImageLoader.getInstance().displayImage(
            NetConfig.RES_ROOT + MapUtil.getString(list!![position], "img_url"), holder.goodsImg!!, builder.build()
        )
        // Set again on every bind so a recycled button opens the goods now at this position; list
        // is read at tap time, so a list swapped in by setData is indexed instead.
        holder.selectBtn!!.setOnClickListener {
            val intent = Intent()
            intent.setClass(context, ShopGoodsDetailActivity::class.java)
            val goodsBean = GoodsBean()
            goodsBean.goods_id =  MapUtil.getInt(list!![position], "goods_id")
            goodsBean.goods_name = MapUtil.getString(list!![position], "goods_name")
            // Only id, name and an empty description are filled; the detail screen receives no
            // price or image from this row.
            goodsBean.description = ""

            // Passed under the key "goodsBean", which ShopGoodsDetailActivity must read with the
            // same name.
            intent.putExtra("goodsBean", goodsBean as Serializable)
            context.startActivity(intent)
        }
        return mView
    }
}
