package com.vallerix.proj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.MessageBean
import com.vallerix.proj.tools.PublicTools

import java.text.DecimalFormat

 class MessageAdapter(context: Context) : BaseAdapter() {
  private val inflater: LayoutInflater = LayoutInflater.from(context)
  private var list: List<MessageBean>? = null
  private val df = DecimalFormat("######0")

  fun setData(list: List<MessageBean>?){
    this.list = list
  }

  override fun getCount(): Int {
    return list?.let { it.size }?:0
  }

  override fun getItem(position: Int): Any {
    return if (list != null && list!!.isNotEmpty()) {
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
    val holder: ViewHolder
    if (convertView == null) {
      holder = ViewHolder()
      convertView = inflater.inflate(R.layout.adapter_message, null)
      holder.dateTv = convertView!!.findViewById(R.id.dateTv) as TextView
      holder.titleTv = convertView.findViewById(R.id.titleTv) as TextView
      holder.tipImg = convertView.findViewById(R.id.tipImg) as ImageView
      convertView.tag = holder
    } else {
      holder = convertView.tag as ViewHolder
    }
    holder.titleTv!!.text = list!![position].title

    if (list!![position].isRead == 1) {
      holder.tipImg!!.visibility = View.INVISIBLE
    } else {
      holder.tipImg!!.visibility = View.VISIBLE
    }

    holder.dateTv!!.text = PublicTools.getDateDays(list!![position].addtime.toLong())

    return convertView
  }

  inner class ViewHolder {
    internal var tipImg: ImageView? = null
    internal var titleTv: TextView? = null
    internal var dateTv: TextView? = null
  }
}
