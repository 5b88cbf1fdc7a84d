/*
 * Click listener whose onClick does nothing, so taps on its view have no effect.
 */
package com.vallerix.proj.activity

import android.view.View

/**
 * Description               点击无任何操作的事件
 */
internal class EmptyClickListener(private val activity: ShopGoodsDetailActivity) : View.OnClickListener {

    override fun onClick(view: View) {}
}
