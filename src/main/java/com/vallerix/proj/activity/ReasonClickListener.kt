/*
 * Moves the refund reason selection in OrderRefundActivity from the index stored in
 * refundResonLin's tag to this row's position. It swaps the tick icons of the old row and this
 * row, and does nothing when this row is already selected.
 */
package com.vallerix.proj.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.vallerix.proj.R

internal class ReasonClickListener(
        private val activity: OrderRefundActivity,
        private val position: Int,
        private val checkImg: ImageView
) : View.OnClickListener {

    override fun onClick(v: View) {
        val i = activity.refundResonLin.tag as Int? ?: 0
        if (i != position) {
            // The previously selected row is found by its child index, which matches its position
            // in the list.
            val rel = activity.refundResonLin.getChildAt(i) as RelativeLayout
            val imageView = rel.getChildAt(0) as ImageView
            imageView.setImageResource(R.drawable.btg_icon_tick_normal)
            checkImg.setImageResource(R.drawable.btg_icon_tick_pressed)
            activity.refundResonLin.tag = position
        }
    }
}
