/*
 * Runs on the Looper of the thread that creates it and moves the activity's viewPager to the page
 * index carried in each message's what field.
 */
package com.vallerix.proj.activity

import android.os.Handler
import android.os.Message

/**
 * Description               更新图片页
 */
internal class PagerHandler(private val activity: ShopGoodsDetailActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        activity.viewPager!!.currentItem = msg.what
        super.handleMessage(msg)
    }
}
