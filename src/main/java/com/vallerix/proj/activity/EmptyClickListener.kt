/*
 * Click listener that does nothing: both constructors ignore their activity, and the companion
 * object is a shared no-op listener as well.
 */
package com.vallerix.proj.activity

import android.view.View

class EmptyClickListener : View.OnClickListener {
    constructor(activity: HomePageActivity)
    constructor(activity: ShopGoodsDetailActivity)
    override fun onClick(view: View) {

    }

    companion object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }
}
