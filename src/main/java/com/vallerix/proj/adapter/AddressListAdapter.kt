/*
 * Binds a list of addresses to rows showing name, phone and full address, each with an edit icon
 * that opens AddressAddActivity for that address. setData only swaps the reference, so callers
 * must call notifyDataSetChanged themselves. getView reuses rows through a ViewHolder stored in
 * the view tag.
 */
package com.vallerix.proj.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.vallerix.proj.R
import com.vallerix.proj.activity.AddressAddActivity
import com.vallerix.proj.bean.AddressBean
import java.io.Serializable
import java.text.DecimalFormat

/**
 * 地址管理界面适配器
 */
class AddressListAdapter(private val context: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(this.context) // 填充器
    private var list: List<AddressBean>? = null
    private val df = DecimalFormat("######0") // 格式化小数

    /**
     * 设置列表
     */
    fun setData(list: List<AddressBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        // A null list reports zero rows, which keeps getView from being asked for rows before
        // setData.
        return if (list != null) list!!.size else 0
    }

    override fun getItem(position: Int): Any {
        return if (list != null && list!!.size != 0) {
            list!![position]
        } else {
            // With no data the position itself is returned instead of a bean.
            position
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // saved in the tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(
                    R.layout.adapter_address_list, null)
            holder.nameTv = view.findViewById<View>(R.id.nameTv) as TextView
            holder.telTv = view.findViewById<View>(R.id.telTv) as TextView
            holder.addressTv = view.findViewById<View>(R.id.addressTv) as TextView
            holder.addressEditImg = view.findViewById<View>(R.id.addressEditImg) as ImageView
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        holder.nameTv!!.text = list!![position].name
        holder.telTv!!.text = list!![position].mobile
        // Area name and street address are joined with no separator, and both must be non-null or
        // the !! throws.
        holder.addressTv!!.text = list!![position].areaName!! + list!![position].address!!

        // The listener is replaced on every bind, so a recycled row opens the bean for its current
        // position, not the one it was first created for.
        holder.addressEditImg!!.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@AddressListAdapter.context, AddressAddActivity::class.java)
            // The cast requires AddressBean to be Serializable; otherwise it throws
            // ClassCastException when the icon is clicked.
            intent.putExtra("addressBean", list!![position] as Serializable)
            this@AddressListAdapter.context.startActivity(intent)
        }

        return view
    }

    inner class ViewHolder {
        internal var nameTv: TextView? = null
        internal var telTv: TextView? = null
        internal var addressTv: TextView? = null
        internal var addressEditImg: ImageView? = null
    }

}
