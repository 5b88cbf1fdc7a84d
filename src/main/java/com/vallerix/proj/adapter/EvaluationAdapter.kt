/*
 * Binds evaluation records to list rows. Each row shows the goods name, the text, a formatted
 * date, three five-star ratings and a grid of attached images. getView inflates a row once, caches
 * its child views in a ViewHolder kept as the row tag, and rewrites every field on each call, so a
 * recycled row never keeps an earlier record's data. setImgData rebuilds the image grid into rows
 * of four square cells sized from the screen width given to the constructor. Tapping the goods
 * area opens a detail screen, and tapping an image opens a viewer with that image's URL.
 */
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
import com.vallerix.proj.activity.ShopGoodsDetailActivity
import com.vallerix.proj.bean.EvaluationBean
import com.vallerix.proj.bean.GoodsBean
import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.view.ToastView

import java.text.DecimalFormat

/**
 * Needs a Context that can start activities, because both click handlers call
 * context.startActivity. screenWidth is the pixel width that image cells are laid out against.
 */
class EvaluationAdapter(
    private val context: Context, screenWidth: Int
) : BaseAdapter() {

    /**
     * Stays null until setData is called. While it is null, getCount reports zero, so getView is
     * never asked for a row.
     */
    private var list: MutableList<EvaluationBean>? = null
    /**
     * Unwrapped with !! in setImgData. It is set in init and never cleared afterwards.
     */
    private var screenWidth: Int? = 0
    private val mInflater: LayoutInflater
    /**
     * Shared options builder. setImgData calls build() on it once for every image it displays.
     */
    private val builder: DisplayImageOptions.Builder
    private val df = DecimalFormat("######0")

    /**
     * Sets up disk caching and rounded corners with a radius of 10 px. Every image loaded through
     * builder uses these settings.
     */
    init {
        mInflater = LayoutInflater.from(this.context)
        this.screenWidth = screenWidth
        builder = DisplayImageOptions.Builder()
        builder.cacheOnDisk(true)
        builder.displayer(RoundedBitmapDisplayer(10))
    }

    /**
     * Only replaces the reference and does not refresh the view. The caller must call
     * notifyDataSetChanged afterwards for the list to redraw.
     */
    fun setData(list: MutableList<EvaluationBean>?) {
        this.list = list
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Returns the position itself, boxed as Any, when the list is null or empty. Otherwise it
     * returns the record at that index.
     */
    override fun getItem(position: Int): Any {
        return if (list == null || list!!.size == 0) {
            position
        } else {
            list!![position]
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reads every field from list!![position]. This relies on the list view only asking for
     * positions below getCount, which is the list size.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val row: View
        // A new row is inflated only when there is no view to recycle. The lookups run once here,
        // and the holder is stored in the tag, so recycled rows skip them.
        if (convertView == null) {
            viewHolder = ViewHolder()
            // The row is inflated without a parent. Its own root layout parameters from the XML
            // are therefore not applied.
            row = mInflater.inflate(R.layout.adapter_my_evalution, null)
            viewHolder.billDate = row.findViewById(R.id.billDate)
            viewHolder.evaContenTv = row.findViewById(R.id.evaContenTv)
            viewHolder.evaTitleTv = row.findViewById(R.id.evaTitleTv)
            viewHolder.goodsRel = row.findViewById(R.id.goodsRel)
            viewHolder.evaImgLin = row.findViewById(R.id.evaImgLin)
            viewHolder.billPrice = row.findViewById(R.id.billPrice)
            viewHolder.descStar1 = row.findViewById(R.id.descStar1)
            viewHolder.descStar2 = row.findViewById(R.id.descStar2)
            viewHolder.descStar3 = row.findViewById(R.id.descStar3)
            viewHolder.descStar4 = row.findViewById(R.id.descStar4)
            viewHolder.descStar5 = row.findViewById(R.id.descStar5)

            viewHolder.logisticsStar1 = row.findViewById(R.id.logisticsStar1)
            viewHolder.logisticsStar2 = row.findViewById(R.id.logisticsStar2)
            viewHolder.logisticsStar3 = row.findViewById(R.id.logisticsStar3)
            viewHolder.logisticsStar4 = row.findViewById(R.id.logisticsStar4)
            viewHolder.logisticsStar5 = row.findViewById(R.id.logisticsStar5)

            viewHolder.serviceStar1 = row.findViewById(R.id.serviceStar1)
            viewHolder.serviceStar2 = row.findViewById(R.id.serviceStar2)
            viewHolder.serviceStar3 = row.findViewById(R.id.serviceStar3)
            viewHolder.serviceStar4 = row.findViewById(R.id.serviceStar4)
            viewHolder.serviceStar5 = row.findViewById(R.id.serviceStar5)
            row.tag = viewHolder
        } else {
            row = convertView
            // A recycled row must come from this adapter's own inflation. Otherwise its tag would
            // not be a ViewHolder and the cast would fail.
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder.evaTitleTv!!.text = list!![position].goods_name
        viewHolder.evaContenTv!!.text = list!![position].desc
        viewHolder.billDate!!.text = DateUtil.LongToString(list!![position].add_time, "yyyy-MM-dd")
        // The price view is hidden on every bind. This layout is reused here, but this adapter
        // never shows a price.
        viewHolder.billPrice!!.visibility = View.GONE

        // Must run on every bind, because a recycled row still holds the previous record's image
        // grid.
        setImgData(list!![position], viewHolder.evaImgLin)

        // miao_star drives the descStar row. Each branch sets all five stars, because a recycled
        // row may still show the previous record's count. For example, a value of 3 shows stars 1
        // to 3 and hides 4 and 5.
        when (list!![position].miao_star) {
            0 -> {
                viewHolder.descStar1!!.visibility = View.GONE
                viewHolder.descStar2!!.visibility = View.GONE
                viewHolder.descStar3!!.visibility = View.GONE
                viewHolder.descStar4!!.visibility = View.GONE
                viewHolder.descStar5!!.visibility = View.GONE
            }
            1 -> {
                viewHolder.descStar1!!.visibility = View.VISIBLE
                viewHolder.descStar2!!.visibility = View.GONE
                viewHolder.descStar3!!.visibility = View.GONE
                viewHolder.descStar4!!.visibility = View.GONE
                viewHolder.descStar5!!.visibility = View.GONE
            }
            2 -> {
                viewHolder.descStar1!!.visibility = View.VISIBLE
                viewHolder.descStar2!!.visibility = View.VISIBLE
                viewHolder.descStar3!!.visibility = View.GONE
                viewHolder.descStar4!!.visibility = View.GONE
                viewHolder.descStar5!!.visibility = View.GONE
            }
            3 -> {
                viewHolder.descStar1!!.visibility = View.VISIBLE
                viewHolder.descStar2!!.visibility = View.VISIBLE
                viewHolder.descStar3!!.visibility = View.VISIBLE
                viewHolder.descStar4!!.visibility = View.GONE
                viewHolder.descStar5!!.visibility = View.GONE
            }
            4 -> {
                viewHolder.descStar1!!.visibility = View.VISIBLE
                viewHolder.descStar2!!.visibility = View.VISIBLE
                viewHolder.descStar3!!.visibility = View.VISIBLE
                viewHolder.descStar4!!.visibility = View.VISIBLE
                viewHolder.descStar5!!.visibility = View.GONE
            }

            5 -> {
                viewHolder.descStar1!!.visibility = View.VISIBLE
                viewHolder.descStar2!!.visibility = View.VISIBLE
                viewHolder.descStar3!!.visibility = View.VISIBLE
                viewHolder.descStar4!!.visibility = View.VISIBLE
                viewHolder.descStar5!!.visibility = View.VISIBLE
            }
            else -> {
                // Any value outside 0 to 5, such as -1 or 7, falls through to here and shows all
                // five stars. A value of 0 shows none.
                viewHolder.descStar1!!.visibility = View.VISIBLE
                viewHolder.descStar2!!.visibility = View.VISIBLE
                viewHolder.descStar3!!.visibility = View.VISIBLE
                viewHolder.descStar4!!.visibility = View.VISIBLE
                viewHolder.descStar5!!.visibility = View.VISIBLE
            }
        }
        // liu_star drives the logisticsStar row, using the same mapping as above. Zero hides all
        // five stars, n from 1 to 5 shows the first n, and any other value shows all five.
        when (list!![position].liu_star) {
            0 -> {
                viewHolder.logisticsStar1!!.visibility = View.GONE
                viewHolder.logisticsStar2!!.visibility = View.GONE
                viewHolder.logisticsStar3!!.visibility = View.GONE
                viewHolder.logisticsStar4!!.visibility = View.GONE
                viewHolder.logisticsStar5!!.visibility = View.GONE
            }
            1 -> {
                viewHolder.logisticsStar1!!.visibility = View.VISIBLE
                viewHolder.logisticsStar2!!.visibility = View.GONE
                viewHolder.logisticsStar3!!.visibility = View.GONE
                viewHolder.logisticsStar4!!.visibility = View.GONE
                viewHolder.logisticsStar5!!.visibility = View.GONE
            }
            2 -> {
                viewHolder.logisticsStar1!!.visibility = View.VISIBLE
                viewHolder.logisticsStar2!!.visibility = View.VISIBLE
                viewHolder.logisticsStar3!!.visibility = View.GONE
                viewHolder.logisticsStar4!!.visibility = View.GONE
                viewHolder.logisticsStar5!!.visibility = View.GONE
            }
            3 -> {
                viewHolder.logisticsStar1!!.visibility = View.VISIBLE
                viewHolder.logisticsStar2!!.visibility = View.VISIBLE
                viewHolder.logisticsStar3!!.visibility = View.VISIBLE
                viewHolder.logisticsStar4!!.visibility = View.GONE
                viewHolder.logisticsStar5!!.visibility = View.GONE
            }
            4 -> {
                viewHolder.logisticsStar1!!.visibility = View.VISIBLE
                viewHolder.logisticsStar2!!.visibility = View.VISIBLE
                viewHolder.logisticsStar3!!.visibility = View.VISIBLE
                viewHolder.logisticsStar4!!.visibility = View.VISIBLE
                viewHolder.logisticsStar5!!.visibility = View.GONE
            }

            5 -> {
                viewHolder.logisticsStar1!!.visibility = View.VISIBLE
                viewHolder.logisticsStar2!!.visibility = View.VISIBLE
                viewHolder.logisticsStar3!!.visibility = View.VISIBLE
                viewHolder.logisticsStar4!!.visibility = View.VISIBLE
                viewHolder.logisticsStar5!!.visibility = View.VISIBLE
            }
            else -> {
                viewHolder.logisticsStar1!!.visibility = View.VISIBLE
                viewHolder.logisticsStar2!!.visibility = View.VISIBLE
                viewHolder.logisticsStar3!!.visibility = View.VISIBLE
                viewHolder.logisticsStar4!!.visibility = View.VISIBLE
                viewHolder.logisticsStar5!!.visibility = View.VISIBLE
            }
        }
        // fuwu_star drives the serviceStar row, using the same mapping. Zero hides every star, and
        // out-of-range values show all five.
        when (list!![position].fuwu_star) {
            0 -> {
                viewHolder.serviceStar1!!.visibility = View.GONE
                viewHolder.serviceStar2!!.visibility = View.GONE
                viewHolder.serviceStar3!!.visibility = View.GONE
                viewHolder.serviceStar4!!.visibility = View.GONE
                viewHolder.serviceStar5!!.visibility = View.GONE
            }
            1 -> {
                viewHolder.serviceStar1!!.visibility = View.VISIBLE
                viewHolder.serviceStar2!!.visibility = View.GONE
                viewHolder.serviceStar3!!.visibility = View.GONE
                viewHolder.serviceStar4!!.visibility = View.GONE
                viewHolder.serviceStar5!!.visibility = View.GONE
            }
            2 -> {
                viewHolder.serviceStar1!!.visibility = View.VISIBLE
                viewHolder.serviceStar2!!.visibility = View.VISIBLE
                viewHolder.serviceStar3!!.visibility = View.GONE
                viewHolder.serviceStar4!!.visibility = View.GONE
                viewHolder.serviceStar5!!.visibility = View.GONE
            }
            3 -> {
                viewHolder.serviceStar1!!.visibility = View.VISIBLE
                viewHolder.serviceStar2!!.visibility = View.VISIBLE
                viewHolder.serviceStar3!!.visibility = View.VISIBLE
                viewHolder.serviceStar4!!.visibility = View.GONE
                viewHolder.serviceStar5!!.visibility = View.GONE
            }
            4 -> {
                viewHolder.serviceStar1!!.visibility = View.VISIBLE
                viewHolder.serviceStar2!!.visibility = View.VISIBLE
                viewHolder.serviceStar3!!.visibility = View.VISIBLE
                viewHolder.serviceStar4!!.visibility = View.VISIBLE
                viewHolder.serviceStar5!!.visibility = View.GONE
            }

            5 -> {
                viewHolder.serviceStar1!!.visibility = View.VISIBLE
                viewHolder.serviceStar2!!.visibility = View.VISIBLE
                viewHolder.serviceStar3!!.visibility = View.VISIBLE
                viewHolder.serviceStar4!!.visibility = View.VISIBLE
                viewHolder.serviceStar5!!.visibility = View.VISIBLE
            }
            else -> {
                viewHolder.serviceStar1!!.visibility = View.VISIBLE
                viewHolder.serviceStar2!!.visibility = View.VISIBLE
                viewHolder.serviceStar3!!.visibility = View.VISIBLE
                viewHolder.serviceStar4!!.visibility = View.VISIBLE
                viewHolder.serviceStar5!!.visibility = View.VISIBLE
            }
        }

        // A new listener is set on every bind, replacing the one from the row's previous use. The
        // captured position therefore always matches the record shown now.
        viewHolder.goodsRel!!.setOnClickListener {
            // A goods_id of 0 is treated as having no goods to open, so the user gets a toast
            // instead of the detail screen.
            if (list!![position].goods_id != 0) {
                val intent = Intent().setClass(
                    context, ShopGoodsDetailActivity::class.java
                )
                val bean = GoodsBean()
                bean.goods_id = list!![position].goods_id
                // goods_name is force-unwrapped here. A record with a non-zero goods_id but a null
                // name throws when the area is tapped.
                bean.goods_name = list!![position].goods_name!!
                // The detail screen receives the bean under the key "goodsBean". Only the id and
                // name are filled in; every other field keeps GoodsBean's defaults.
                intent.putExtra("goodsBean", bean)
                context.startActivity(intent)
            } else {
                ToastView.ToastShow(context, "无效商品", 0)
            }
        }
        return row
    }

    /**
     * Holds references to the row's child views. The fields are filled once, when the row is
     * inflated, and read on every later bind. The !! unwraps in getView assume the layout contains
     * each of these ids.
     */
    inner class ViewHolder {
        internal var billDate: TextView? = null
        internal var evaTitleTv: TextView? = null
        internal var evaContenTv: TextView? = null
        internal var billPrice: TextView? = null
        internal var goodsRel: RelativeLayout? = null
        internal var evaImgLin: LinearLayout? = null

        internal var descStar1: ImageView? = null
        internal var descStar2: ImageView? = null
        internal var descStar3: ImageView? = null
        internal var descStar4: ImageView? = null
        internal var descStar5: ImageView? = null

        internal var logisticsStar1: ImageView? = null
        internal var logisticsStar2: ImageView? = null
        internal var logisticsStar3: ImageView? = null
        internal var logisticsStar4: ImageView? = null
        internal var logisticsStar5: ImageView? = null

        internal var serviceStar1: ImageView? = null
        internal var serviceStar2: ImageView? = null
        internal var serviceStar3: ImageView? = null
        internal var serviceStar4: ImageView? = null
        internal var serviceStar5: ImageView? = null

    }

    /**
     * Rebuilds the image grid for one record inside addImgLin. An empty or null image list hides
     * the container entirely; otherwise the images are placed left to right, four per horizontal
     * row.
     */
    @SuppressLint("ResourceAsColor")
    private fun setImgData(bean: EvaluationBean, addImgLin: LinearLayout?) {
        Logger.i("Litest", "文件大小为   " + (bean.imgList?.size ?: 0))

        // Clears the grid first, because addImgLin may come from a recycled row that still holds
        // another record's images. Without this, images would pile up on each bind.
        addImgLin!!.removeAllViews()
        if (bean.imgList == null || bean.imgList!!.size == 0) {
            addImgLin.visibility = View.GONE
        } else {
            addImgLin.visibility = View.VISIBLE
            val imgDatas = bean.imgList!!

            val horizontalCount = 4/* = 设置横向数目 */
            val rechargeCardParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Computes the number of horizontal rows by adding 0.5 before rounding. For 5 images:
            // 5 / 4 = 1.25, plus 0.5 is 1.75, which rounds to 2 rows. For 1 image: 0.25 + 0.5 =
            // 0.75, which rounds to 1 row.
            val lCount =
                Math.round(imgDatas.size.toDouble() / horizontalCount.toDouble() + 0.5).toInt()
            for (i in 0 until lCount) {
                val linear = LinearLayout(context)
                linear.orientation = LinearLayout.HORIZONTAL
                linear.gravity = Gravity.LEFT
                // Row i covers image indexes i*4 to i*4+3. For example, row 1 covers indexes 4 to
                // 7.
                for (j in i * horizontalCount until i * horizontalCount + horizontalCount) {
                    // Stops filling once the images run out. The last row therefore holds only the
                    // leftover images.
                    if (j >= bean.imgList!!.size) {
                        break
                    }
                    val rechargeLin =
                        LayoutInflater.from(context).inflate(R.layout.view_imageview, null) as RelativeLayout
                    val picImg = rechargeLin.findViewById<ImageView>(R.id.picImg)
                    if (j < bean.imgList!!.size) {
                        ImageLoader.getInstance().displayImage(
                            NetConfig.RES_ROOT + bean.imgList!![j].image_url!!,
                            picImg, builder.build()
                        )
                        picImg.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        // The URL is copied into a local before the click listener is created.
                        // Each listener therefore opens its own image, not whatever j holds later.
                        val url = bean.imgList!![j].image_url

                        picImg.setOnClickListener {
                            val intent = Intent().setClass(
                                context, ImgAvtivity::class.java
                            )
                            // Passes the relative image_url to the viewer under IMG_TAG.
                            // NetConfig.RES_ROOT is not added here, unlike the URL used for
                            // loading above.
                            intent.putExtra(ImgAvtivity.IMG_TAG, url)
                            context.startActivity(intent)
                        }
                    }
                    // The cell must be added before its layout parameters are read. Since it was
                    // inflated without a parent, it only gets LinearLayout.LayoutParams once
                    // addView gives it defaults, and the cast below depends on that.
                    linear.addView(rechargeLin)
                    val lParams = rechargeLin.layoutParams as LinearLayout.LayoutParams
                    val width: Int
                    width =
                        (screenWidth!! - PublicTools.dip2px(20)) / horizontalCount
                    lParams.width = width
                    lParams.height = width
                    rechargeLin.layoutParams = lParams
                }
                // Each row spans the full width of the container, and its height wraps the square
                // cells it holds.
                addImgLin.addView(linear, rechargeCardParam)
            }
        }
    }
}
