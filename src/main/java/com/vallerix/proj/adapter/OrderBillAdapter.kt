/*
 * Shows MyRecruitBean records as order rows, each with an order number, product name, spec and a
 * status line taken from timeStr. setData only swaps the list reference, and a
 * notifyDataSetChanged call is needed before the view reloads. getCount returns zero until a list
 * is set, which keeps getView, with its unchecked list access, limited to existing positions.
 * Inflated rows carry a ViewHolder in their tag so that recycled rows reuse their TextView
 * lookups.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.bean.MyRecruitBean
import java.text.DecimalFormat

/**
 * 订单流水
 */
class OrderBillAdapter(private val context: Context) : BaseAdapter() {
    /**
     * 数据源
     */
    private var list: List<MyRecruitBean>? = null

    /**
     * 数字格式
     */
    private val df = DecimalFormat("######0.00")

    /**
     * Caches the four TextViews found once per inflated row.
     */
    inner class ViewHolder {
        internal var orderNoTv: TextView? = null//订单编号
        internal var goodsNameTv: TextView? = null//商品名称
        internal var goodsStandarTv: TextView? = null//规格
        internal var orderStatusTv: TextView? = null//订单状态
    }

    private val mInflater: LayoutInflater

    /**
     * 数据
     *
     * @param list
     */
    fun setData(list: List<MyRecruitBean>?) {
        this.list = list
    }

    init {
        //初始化视图容器
        this.mInflater = LayoutInflater.from(this.context)

    }

    override fun getCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun getItem(position: Int): Any {
        return if (list == null || list!!.size == 0) position else list!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView
        // Inflation and lookups run only when there is no row to recycle. A recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_order_bill, null)!!
            holder.orderNoTv = convertView.findViewById<View>(R.id.orderNoTv) as TextView
            holder.goodsNameTv = convertView.findViewById<View>(R.id.goodsNameTv) as TextView
            holder.goodsStandarTv = convertView.findViewById<View>(R.id.goodsStandarTv) as TextView
            holder.orderStatusTv = convertView.findViewById<View>(R.id.orderStatusTv) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        //订单编号
        holder.orderNoTv!!.text = "订单编号: " + list!![position].order_sn!!
        //商品名称
        holder.goodsNameTv!!.text = "商品名称: " + list!![position].product_name!!
        //规格
        holder.goodsStandarTv!!.text = "规格: " + list!![position].product_spec!!
        // The spec line is shown only when product_spec is neither empty nor the literal text
        // "null". Both cases are checked, so a spec stored as the word "null" is hidden too.
        // INVISIBLE keeps the line's space, so row heights stay equal. The text above is set in
        // either case.
        if (list!![position].product_spec != "" && list!![position].product_spec != "null") {
            holder.goodsStandarTv!!.visibility = View.VISIBLE
        } else {
            holder.goodsStandarTv!!.visibility = View.INVISIBLE
        }
        //状态
        holder.orderStatusTv!!.text = list!![position].timeStr

        return convertView
    }
}
