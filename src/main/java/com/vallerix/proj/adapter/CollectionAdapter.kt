/*
 * Binds a list of CollectionBean records to rows built from the adapter_collection layout, for a
 * list widget. setData stores the list, and the list widget then calls getCount and getView for
 * each row. getView reuses a row's cached ViewHolder and sets every text, visibility and image on
 * it. The record's type picks between two layouts of the same views: one with a star row and one
 * with an image and price. Images load through the shared ImageLoader singleton, using options
 * kept in this adapter.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.bean.CollectionBean

import java.text.DecimalFormat

class CollectionAdapter(context: Context) : BaseAdapter() {

    /**
     * Null until setData is called; getCount then reports 0 rows, so getView is never reached.
     */
    private var list: List<CollectionBean>? = null

    private val mInflater: LayoutInflater
    /**
     * Kept as a builder and built again for each image request: images are cached on disk and
     * drawn with corners rounded by 10.
     */
    private val builder = DisplayImageOptions.Builder()
    private val df = DecimalFormat("######0")

    init {
        mInflater = LayoutInflater.from(context)
        builder.cacheOnDisk(true)
        builder.displayer(RoundedBitmapDisplayer(10))
    }

    /**
     * Only swaps the reference and does not notify, so the caller must call notifyDataSetChanged
     * for the list to redraw.
     */
    fun setData(list: List<CollectionBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    /**
     * With a null or empty list this returns the position itself instead of a record.
     */
    override fun getItem(position: Int): Any {
        return if (list == null || list!!.size == 0) position else list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each visibility is set on both sides of every branch because a recycled row still holds the
     * state of the record it showed before.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var viewHolder: ViewHolder
        var view: View
        // A fresh row looks up its views once and stores them in a ViewHolder tag, so later reuse
        // skips the findViewById calls.
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = mInflater.inflate(R.layout.adapter_collection, null)
            viewHolder.distanceTv = view.findViewById(R.id.distanceTv) as TextView
            viewHolder.collectionTitleTv = view.findViewById(R.id.collectionTitleTv) as TextView
            viewHolder.descTv = view.findViewById(R.id.descTv) as TextView
            viewHolder.priceTv = view.findViewById(R.id.priceTv) as TextView
            viewHolder.operationTv = view.findViewById(R.id.operationTv) as TextView
            viewHolder.star1Img = view.findViewById(R.id.star1Img) as ImageView
            viewHolder.star2Img = view.findViewById(R.id.star2Img) as ImageView
            viewHolder.star3Img = view.findViewById(R.id.star3Img) as ImageView
            viewHolder.star4Img = view.findViewById(R.id.star4Img) as ImageView
            viewHolder.star5Img = view.findViewById(R.id.star5Img) as ImageView
            viewHolder.collectionImg = view.findViewById(R.id.collectionImg) as ImageView
            viewHolder.starLin = view.findViewById(R.id.starLin) as LinearLayout
            view.setTag(viewHolder)
        } else {
            // A recycled row must have been created by the branch above, so its tag is always a
            // ViewHolder.
            view = convertView
            viewHolder = view.getTag() as ViewHolder
        }
        viewHolder.collectionTitleTv!!.setText(list!![position].title)
        viewHolder.descTv!!.setText(list!![position].fu_title)

        // A price whose text contains the literal shown is displayed as is; any other price gets a
        // currency sign and a space in front, so "25" becomes "￥ 25".
        viewHolder.priceTv!!.setText(if (list!![position].price!!.contains("价格")) list!![position].price else "￥ " + list!![position].price!!)
        viewHolder.operationTv!!.setText(list!![position].cate_name)

        // Type 0 hides the price, image and description and shows the star row; all other types
        // hide the star row and show the image.
        if (list!![position].type == 0) {
            viewHolder.priceTv!!.setVisibility(View.GONE)
            // The literal text "null" is treated as missing and shown as an empty string.
            viewHolder.distanceTv!!.setText(if (list!![position].areaname == "null") "" else list!![position].areaname)
            viewHolder.collectionImg!!.setVisibility(View.GONE)
            viewHolder.operationTv!!.setVisibility(View.VISIBLE)
            viewHolder.descTv!!.setVisibility(View.GONE)
            // The star row is only shown when there is at least one star to display.
            if (list!![position].average_star < 1) {
                viewHolder.starLin!!.setVisibility(View.GONE)
            } else {
                viewHolder.starLin!!.setVisibility(View.VISIBLE)
            }
        } else {
            viewHolder.starLin!!.setVisibility(View.GONE)
            viewHolder.collectionImg!!.setVisibility(View.VISIBLE)
            viewHolder.operationTv!!.setVisibility(View.VISIBLE)
            // The empty string, "null" and "0" all count as no price, and the price view is
            // hidden.
            if (list!![position].price != "" && list!![position].price != "null" && list!![position].price != "0") {
                viewHolder.priceTv!!.setVisibility(View.VISIBLE)
            } else
                viewHolder.priceTv!!.setVisibility(View.GONE)
            if (list!![position].fu_title == "") {
                viewHolder.descTv!!.setVisibility(View.GONE)
            } else {
                viewHolder.descTv!!.setVisibility(View.VISIBLE)
            }
            viewHolder.distanceTv!!.setText(list!![position].areaname)
        }

        // The rating is compared as a whole number: 1 to 4 show that many stars, so 3 shows the
        // first three. Below 1 shows none. These are set for every type, but outside type 0 the
        // hidden star row hides them anyway.
        val star = list!![position].average_star
        if (star < 1) {
            viewHolder.star1Img!!.setVisibility(View.GONE)
            viewHolder.star2Img!!.setVisibility(View.GONE)
            viewHolder.star3Img!!.setVisibility(View.GONE)
            viewHolder.star4Img!!.setVisibility(View.GONE)
            viewHolder.star5Img!!.setVisibility(View.GONE)
        } else if (star == 1) {
            viewHolder.star1Img!!.setVisibility(View.VISIBLE)
            viewHolder.star2Img!!.setVisibility(View.GONE)
            viewHolder.star3Img!!.setVisibility(View.GONE)
            viewHolder.star4Img!!.setVisibility(View.GONE)
            viewHolder.star5Img!!.setVisibility(View.GONE)
        } else if (star == 2) {
            viewHolder.star1Img!!.setVisibility(View.VISIBLE)
            viewHolder.star2Img!!.setVisibility(View.VISIBLE)
            viewHolder.star3Img!!.setVisibility(View.GONE)
            viewHolder.star4Img!!.setVisibility(View.GONE)
            viewHolder.star5Img!!.setVisibility(View.GONE)
        } else if (star == 3) {
            viewHolder.star1Img!!.setVisibility(View.VISIBLE)
            viewHolder.star2Img!!.setVisibility(View.VISIBLE)
            viewHolder.star3Img!!.setVisibility(View.VISIBLE)
            viewHolder.star4Img!!.setVisibility(View.GONE)
            viewHolder.star5Img!!.setVisibility(View.GONE)
        } else if (star == 4) {
            viewHolder.star1Img!!.setVisibility(View.VISIBLE)
            viewHolder.star2Img!!.setVisibility(View.VISIBLE)
            viewHolder.star3Img!!.setVisibility(View.VISIBLE)
            viewHolder.star4Img!!.setVisibility(View.VISIBLE)
            viewHolder.star5Img!!.setVisibility(View.GONE)
        } else if (star > 4) {
            viewHolder.star1Img!!.setVisibility(View.VISIBLE)
            viewHolder.star2Img!!.setVisibility(View.VISIBLE)
            viewHolder.star3Img!!.setVisibility(View.VISIBLE)
            viewHolder.star4Img!!.setVisibility(View.VISIBLE)
            viewHolder.star5Img!!.setVisibility(View.VISIBLE)
        }

        // The image path is appended to NetConfig.RES_ROOT to form the full address that is
        // loaded.
        if (list!![position].avatar != "")
            ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + list!![position].avatar!!, viewHolder.collectionImg!!, builder.build())
        else {
            // Cancelling stops a load still pending from this row's previous record, and clearing
            // the drawable keeps the old picture from showing on the new record.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.collectionImg!!)
            viewHolder.collectionImg!!.setImageDrawable(null)
        }

        return view
    }

    /**
     * Holds the row's views looked up in getView; the fields stay null only until the inflate
     * branch fills them.
     */
    inner class ViewHolder {
        internal var distanceTv: TextView? = null
        internal var collectionTitleTv: TextView? = null
        internal var descTv: TextView? = null
        internal var operationTv: TextView? = null
        internal var priceTv: TextView? = null
        internal var collectionImg: ImageView? = null
        internal var star1Img: ImageView? = null
        internal var star2Img: ImageView? = null
        internal var star3Img: ImageView? = null
        internal var star4Img: ImageView? = null
        internal var star5Img: ImageView? = null
        internal var starLin: LinearLayout? = null
    }
}
