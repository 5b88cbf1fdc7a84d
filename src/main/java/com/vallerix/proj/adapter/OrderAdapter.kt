/*
 * Shows OrderBean records as rows of an Android list, with each row built from an order layout
 * that has an item layout nested inside it. setData swaps in the records, and getCount and getItem
 * read them. getView fills a new or recycled row from the record at its position. The order status
 * picks the status label, the button captions and which buttons show. Clicks on the two buttons go
 * to the OrderCall as orderOperation with an action code and the row position.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.bean.OrderBean
import com.vallerix.proj.call.OrderCall

import java.text.DecimalFormat

class OrderAdapter constructor(private val context: Context, private val call: OrderCall?) : BaseAdapter() {


    /**
     * Money format with two decimals and at least one integer digit, e.g. 108 becomes "108.00" and
     * 7.5 becomes "7.50".
     */
    private val df = DecimalFormat("######0.00")
    /**
     * Stays null until setData is called, and getCount reports 0 while it is.
     */
    private var list: List<OrderBean>? = null


    /**
     * Shared image options: init turns on disk caching and a rounded-corner displayer of radius
     * 10, and getView builds them for each image load.
     */
    private val builder = DisplayImageOptions.Builder()
    private var view: View? = null
    private val mInflater: LayoutInflater

    /**
     * Only stores the reference, with no copy and no notification, so the list view shows new data
     * only after a refresh is triggered elsewhere.
     */
    fun setData(list: List<OrderBean>?) {
        this.list = list
    }

    /**
     * Holds the views found once per inflated row. The first group comes from the order layout and
     * the rest from the nested item layout, so getView can rebind a recycled row without searching
     * for them again.
     */
    inner class ViewHolder {
        internal var orderStatusTv: TextView? = null

        internal var companyNameTv: TextView? = null
        internal var orderPayCheckImg: ImageView? = null
        internal var orderItemLin: LinearLayout? = null
        internal var orderImg: ImageView? = null
        internal var orderTitleTv: TextView? = null
        internal var orderDescTv: TextView? = null
        internal var priceTv: TextView? = null
        internal var countTv: TextView? = null
        internal var orderCountTv: TextView? = null
        internal var btnLin: LinearLayout? = null
        internal var leftBtn: Button? = null
        internal var rightBtn: Button? = null
    }

    init {
        this.builder.cacheOnDisk(true)
        this.builder.displayer(RoundedBitmapDisplayer(10))
        this.mInflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return if (this.list == null) {
            0
        } else {
            this.list!!.size
        }
    }

    /**
     * With no data this returns the position Int itself instead of a record.
     */
    override fun getItem(position: Int): Any {
        return if (this.list == null || this.list!!.size == 0) {
            position
        } else {
            this.list!![position]
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View
        val vh: ViewHolder
        // A new row inflates both layouts, nests the item view inside orderItemLin once, and
        // stores the holder as the row's tag. A recycled row reads its holder back from that tag.
        if (convertView == null) {
            vh = ViewHolder()
            rowView = mInflater.inflate(R.layout.adapter_order, null)
            val view = LayoutInflater.from(this.context).inflate(R.layout.view_order_item, null)
            vh.orderStatusTv = rowView.findViewById<View>(R.id.orderStatusTv) as TextView
            vh.companyNameTv = rowView.findViewById<View>(R.id.companyNameTv) as TextView
            vh.orderPayCheckImg = rowView.findViewById<View>(R.id.orderPayCheckImg) as ImageView
            vh.orderCountTv = rowView.findViewById<View>(R.id.orderCountTv) as TextView
            vh.btnLin = rowView.findViewById<View>(R.id.btnLin) as LinearLayout
            vh.leftBtn = rowView.findViewById<View>(R.id.leftBtn) as Button
            vh.rightBtn = rowView.findViewById<View>(R.id.rightBtn) as Button
            vh.orderItemLin = rowView.findViewById<View>(R.id.orderItemLin) as LinearLayout
            vh.orderItemLin!!.addView(view)

            vh.orderImg = view.findViewById<View>(R.id.orderImg) as ImageView
            vh.orderTitleTv = view.findViewById<View>(R.id.orderTitleTv) as TextView
            vh.orderDescTv = view.findViewById<View>(R.id.orderDescTv) as TextView
            vh.priceTv = view.findViewById<View>(R.id.priceTv) as TextView
            vh.countTv = view.findViewById<View>(R.id.countTv) as TextView

            rowView.tag = vh
        } else {
            rowView = convertView
            vh = rowView.tag as ViewHolder
        }
        // Each status from 1 to 6 sets the label, the captions and the visibility of both buttons,
        // and always hides the pay-check image. Any other status changes none of these views, so a
        // recycled row keeps what it last showed.
        if (list!![position].orderStatus == 1) {
            vh.orderStatusTv!!.text = "待付款"
            vh.leftBtn!!.text = "取消订单"
            vh.rightBtn!!.text = "付款"
            vh.leftBtn!!.visibility = View.VISIBLE
            vh.rightBtn!!.visibility = View.VISIBLE
            vh.orderPayCheckImg!!.visibility = View.GONE
        } else if (list!![position].orderStatus == 2) {
            vh.orderStatusTv!!.text = "待发货"
            vh.leftBtn!!.text = "查看物流"
            vh.rightBtn!!.text = "确认收货"

            vh.leftBtn!!.visibility = View.GONE
            vh.rightBtn!!.visibility = View.VISIBLE
            vh.orderPayCheckImg!!.visibility = View.GONE
        } else if (list!![position].orderStatus == 3) {
            vh.orderStatusTv!!.text = "待收货"
            vh.leftBtn!!.text = "查看物流"
            vh.rightBtn!!.text = "确认收货"
            vh.leftBtn!!.visibility = View.VISIBLE
            vh.rightBtn!!.visibility = View.VISIBLE
            vh.orderPayCheckImg!!.visibility = View.GONE
        } else if (list!![position].orderStatus == 4) {
            if (list!![position].is_commented === 1) {
                vh.orderStatusTv!!.text = "已评价"
                vh.leftBtn!!.text = "删除订单"
                vh.rightBtn!!.text = "评价"
                vh.leftBtn!!.visibility = View.VISIBLE
                vh.rightBtn!!.visibility = View.VISIBLE
                vh.rightBtn!!.visibility = View.GONE
                vh.orderPayCheckImg!!.visibility = View.GONE
            } else {
                vh.orderStatusTv!!.text = "待评价"
                vh.leftBtn!!.text = "删除订单"
                vh.rightBtn!!.text = "评价"
                vh.leftBtn!!.visibility = View.VISIBLE
                vh.rightBtn!!.visibility = View.VISIBLE
                vh.orderPayCheckImg!!.visibility = View.GONE
            }
        } else if (list!![position].orderStatus == 5) {
            vh.orderStatusTv!!.text = "已退款"
            vh.leftBtn!!.text = "删除订单"
            vh.rightBtn!!.text = "评价"
            vh.leftBtn!!.visibility = View.GONE
            vh.rightBtn!!.visibility = View.GONE
            vh.orderPayCheckImg!!.visibility = View.GONE
        } else if (list!![position].orderStatus == 6) {
            vh.orderStatusTv!!.text = "待退款"
            vh.leftBtn!!.text = "删除订单"
            vh.rightBtn!!.text = "评价"
            vh.leftBtn!!.visibility = View.GONE
            vh.rightBtn!!.visibility = View.GONE
            vh.orderPayCheckImg!!.visibility = View.GONE
        }

        // The literal text "null" or an empty name both show as an empty title.
        vh.orderTitleTv!!.text = if (list!![position].product_name != "null" && list!![position].product_name != "") list!![position].product_name else ""
        // A spec equal to the text "null" is replaced by a placeholder after the prefix.
        vh.orderDescTv!!.text = "规格: " + if (list!![position].product_spec == "null") "暂无" else list!![position].product_spec
        vh.priceTv!!.text = "￥" + list!![position].goods_amount!!.toDouble()
        vh.countTv!!.text = "x" + list!![position].goods_count
        vh.companyNameTv!!.setText(list!![position].store_name)


        // Cancelling the pending load and clearing the drawable stops a recycled row from showing
        // the previous order's image or getting a late result for it.
        ImageLoader.getInstance().cancelDisplayTask(vh.orderImg!!)
        vh.orderImg!!.setImageDrawable(null)
        // An empty URL or the text "null" skips loading, so the row stays blank. Otherwise the
        // image is loaded from NetConfig.RES_ROOT plus the relative img_url.
        if (list!![position].img_url != "") {
            if (list!![position].img_url != "null") {
                ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + list!![position].img_url!!, vh.orderImg!!, builder
                        .build())

            }
        }
        // The total adds order_amount and transportationFee. For example, 100 and 8 give "108.00"
        // with a fee note of "8.00", while a fee of exactly 0.0 gives the free-shipping note. A
        // null fee throws here.
        vh.orderCountTv!!.text = "共" + list!![position].goods_count + "件" + "产品 合计: " + df.format((list!![position].order_amount + list!![position].transportationFee!!).toDouble()) + "元" + if (list!![position].transportationFee == 0.0) "(包邮)" else "(含运费: ￥" + df.format(list!![position].transportationFee) + ")"

        // Listeners are set again on every bind so that a recycled row reports its current
        // position. The left button always sends action 0.
        vh.leftBtn!!.setOnClickListener { call!!.orderOperation(0, position) }
        // Every branch sends action 1, so the right button reports the same code whatever the
        // status.
        vh.rightBtn!!.setOnClickListener { if (list!![position].orderStatus == 1) {
            call!!.orderOperation(1, position)
        } else if (list!![position].orderStatus == 2) {
            call!!.orderOperation(1, position)
        } else if (list!![position].orderStatus == 4) {
            call!!.orderOperation(1, position)
        } else if (list!![position].orderStatus == 5 || list!![position].orderStatus == 6) {
            call!!.orderOperation(1, position)
        } else {
            call!!.orderOperation(1, position)
        }
        }
        return rowView
    }

}
