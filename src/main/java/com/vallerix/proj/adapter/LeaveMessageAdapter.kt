package com.vallerix.proj.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.vallerix.proj.NetConfig
import com.vallerix.proj.R
import com.vallerix.proj.activity.ImgAvtivity
import com.vallerix.proj.bean.EvaluationBean
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools

import java.text.DecimalFormat

class LeaveMessageAdapter(private val context: Context, private var screenWidth: Int) : BaseAdapter() {
  private val inflater: LayoutInflater = LayoutInflater.from(context)
  private var list: List<EvaluationBean>? = null
  private val df = DecimalFormat("######0.00")
  private val photoBuilder = DisplayImageOptions.Builder()
  private val builder = DisplayImageOptions.Builder()

  init {
    photoBuilder.cacheOnDisk(true)
    photoBuilder.displayer(RoundedBitmapDisplayer(200))

    builder.cacheOnDisk(true)
    builder.displayer(RoundedBitmapDisplayer(10))
  }

  fun setData(list: List<EvaluationBean>?) {
    this.list = list
  }

  override fun getCount(): Int {
    return list?.let { it.size } ?: 0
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

  @SuppressLint("InflateParams")
  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    var convertView = convertView
    val holder: ViewHolder
    if (convertView == null) {
      holder = ViewHolder()
      convertView = inflater.inflate(R.layout.adapter_leave_message, null)
      holder.photoImg = convertView!!.findViewById(R.id.photoImg) as ImageView
      holder.nickNameTv = convertView.findViewById(R.id.nickNameTv) as TextView
      holder.deteTv = convertView.findViewById(R.id.deteTv) as TextView
      holder.descTv = convertView.findViewById(R.id.descTv) as TextView
      holder.evaImgLin = convertView.findViewById(R.id.evaImgLin) as LinearLayout
      convertView.tag = holder
    } else {
      holder = convertView.tag as ViewHolder
    }
    holder.nickNameTv!!.text = list!![position].user_name

    val goods_name = list!![position].goods_name
    if (goods_name.equals("", ignoreCase = false) || goods_name.equals("null", ignoreCase = false)) {
      holder.deteTv!!.text = DateUtil.LongToString(list!![position].add_time, "yyyy-MM-dd HH:mm:ss")
    } else {
      holder.deteTv!!.text = "商品名称: " + list!![position].goods_name + "\n" + DateUtil.LongToString(list!![position].add_time, "yyyy-MM-dd HH:mm:ss")
    }
    holder.descTv!!.text = list!![position].desc
    ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + list!![position].avatar!!, holder.photoImg!!, photoBuilder.build())

    setImgData(list!![position], holder.evaImgLin)
    return convertView
  }

  /**
   * 按每行4张显示评价图片，单击图片可查看大图
   */
  @SuppressLint("ResourceAsColor")
  private fun setImgData(bean: EvaluationBean, addImgLin: LinearLayout?) {
    Logger.i("Litest", "文件大小为   " + (bean.imgList?.let { bean.imgList!!.size } ?: 0))
    addImgLin!!.removeAllViews()
    if (bean.imgList == null || bean.imgList!!.isEmpty()) {
      addImgLin.visibility = View.GONE
      return
    } else {
      addImgLin.visibility = View.VISIBLE
    }
    val imgParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    val count = 4
    val lineLayout = Math.round(bean.imgList!!.size.toDouble() / count + 0.5).toInt()//行数
    for (i in 0..lineLayout - 1) {
      val linear = LinearLayout(this.context)
      linear.orientation = LinearLayout.HORIZONTAL
      linear.gravity = Gravity.LEFT
      for (j in i * count..i * count + count - 1) {
        if (j >= bean.imgList!!.size) {
          break
        }
        val rechargeLin = LayoutInflater.from(this.context).inflate(R.layout.view_imageview, null) as RelativeLayout
        val picImg = rechargeLin.findViewById(R.id.picImg) as ImageView

        if (j < bean.imgList!!.size) {
          ImageLoader.getInstance().displayImage(NetConfig.RES_ROOT + bean.imgList!![j].image_url!!, picImg, builder.build())
          picImg.setBackgroundColor(context.resources.getColor(R.color.transparent))

          val url = bean.imgList!![j].image_url
          picImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
              context.startActivity(Intent().setClass(context, ImgAvtivity::class.java).putExtra(ImgAvtivity.IMG_TAG, url))
            }
          })
        }

        linear.addView(rechargeLin)
        val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
        val width = (screenWidth - PublicTools.dip2px(20)) / count
        lParams.width = width
        lParams.height = width
        rechargeLin.layoutParams = lParams
      }
      addImgLin.addView(linear, imgParam)
    }
  }

  inner class ViewHolder {
    internal var nickNameTv: TextView? = null
    internal var deteTv: TextView? = null
    internal var descTv: TextView? = null
    internal var photoImg: ImageView? = null
    //评价的图片
    internal var evaImgLin: LinearLayout? = null
  }
}
