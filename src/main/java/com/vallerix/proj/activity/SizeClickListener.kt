/*
 * Handles a tap on one size option laid out three per row. It reads the previous selection's index
 * from the sizeLin tag, finds that option's view by row and column, and restyles it as inactive
 * and the tapped one as active. It then stores the new index and moves the isSeclect flag in the
 * size list.
 */
package com.vallerix.proj.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.vallerix.proj.R
import com.vallerix.proj.bean.GoodsSizeBean

/**
 * Description               点击尺码选项
 */
internal class SizeClickListener(private val activity: ShopGoodsDetailActivity, private val sizeList: List<GoodsSizeBean>, private val position: Int, private val spectBtn: TextView, private val rechargeLin: LinearLayout) : View.OnClickListener {

    override fun onClick(v: View) {
        // The tag must already hold an Int index, or the cast throws.
        val mark = activity.sizeLin!!.tag as Int


        // A mark outside the list, for example -1, leaves the views and flags untouched.
        if (mark >= 0 && mark < sizeList.size && mark != position) {
            // 获取前一个选中者所在的行
            val fartherIndex = Math.round(mark / 3.0 - 0.5).toInt()
            val preSpect = activity.sizeLin!!.getChildAt(fartherIndex) as LinearLayout
            // 索引到前一个选中项
            val textLin = preSpect.getChildAt(mark - fartherIndex * 3) as LinearLayout
            val prevText = textLin.getChildAt(0) as TextView
            // 将前一个选项由激活态变为常态，当前选中者由常态变为激活态
            prevText.setTextColor(-11053225)
            spectBtn.setTextColor(-1)
            textLin.setBackgroundResource(R.drawable.abc_textfield_default_mtrl_alpha)
            rechargeLin.setBackgroundResource(R.drawable.abc_textfield_search_material)
            // 为内容框设置新的mark
            activity.sizeLin!!.tag = position
            // The flags move together with the new tag so the list matches the highlighted option.
            sizeList[mark].isSeclect = false
            sizeList[position].isSeclect = true
        } else if (mark == position) {
            // 当前选中者不动
        }
    }
}
