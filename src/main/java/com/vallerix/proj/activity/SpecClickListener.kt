/*
 * Handles a tap on one spec option laid out two per row, using the index stored in the specLin tag
 * as the previous selection. When the tapped spec differs from it and has stock, the listener
 * restyles both options and stores the new index. It then shows the spec's description and price,
 * formatted with the activity's df, in two price fields, moves the isSeclect flag and loads the
 * spec's thumbnail into goodsSpecImg.
 */
package com.vallerix.proj.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.vallerix.proj.R
import com.vallerix.proj.bean.GoodsSpecBean

/**
 * Description               点击规格选项
 */
internal class SpecClickListener(private val activity: ShopGoodsDetailActivity, private val sizeList: List<GoodsSpecBean>?, private val position: Int, private val spectBtn: TextView, private val rechargeLin: LinearLayout) : View.OnClickListener {

    override fun onClick(v: View) {
        val mark = activity.specLin!!.tag as Int

        // The list must be non-null here, since the !! throws otherwise.
        if (mark >= 0 && mark < sizeList!!.size && mark != position) {
            // A spec whose goodsNumber is zero or below ignores the tap, and the old selection
            // stays.
            if (sizeList[position].goodsNumber > 0) {
                // 获取前一个选中者所在的行
                val fartherIndex = Math.round(mark / 2.0 - 0.5).toInt()
                val preSpect = activity.specLin!!.getChildAt(fartherIndex) as LinearLayout
                // 索引到前一个选中项
                val textLin = preSpect.getChildAt(mark - fartherIndex * 2) as LinearLayout
                val prevText = textLin.getChildAt(0) as TextView
                // 将前一个选项由激活态变为常态，当前选中者由常态变为激活态
                prevText.setTextColor(-11053225)
                spectBtn.setTextColor(-1)
                textLin.setBackgroundResource(R.drawable.abc_textfield_default_mtrl_alpha)
                rechargeLin.setBackgroundResource(R.drawable.abc_textfield_search_material)
                // 为内容框设置新的mark
                activity.specLin!!.tag = position
                activity.specTv!!.text = sizeList[position].desc
                activity.goodsSpecPriceTv!!.text = "￥ " + activity.df.format(sizeList[position].price)
                activity.priceTv!!.text = "￥ " + activity.df.format(sizeList[position].price)
                sizeList[mark].isSeclect = false
                sizeList[position].isSeclect = true
                // The thumb path is appended to a fixed base address, and photoBuilder must be
                // non-null.
                ImageLoader.getInstance().displayImage("http://shop.example" + sizeList[position].thumb, activity.goodsSpecImg, activity.photoBuilder!!.build())

            }


        } else if (mark == position) {
            // 当前选中者不动
        }
    }
}
