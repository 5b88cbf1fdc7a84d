/*
 * Singleton click listener whose onClick ignores every click and changes nothing.
 */
package com.vallerix.proj.activity

import android.view.View

/**
 * Description               初始商品图片视图点击事件
 */
internal object InitViewPagerClickListener : View.OnClickListener {

    override fun onClick(view: View) {}
}
