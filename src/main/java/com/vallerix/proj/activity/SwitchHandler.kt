/*
 * Handler that moves viewPager to the page index carried in each message's what field, as sent by
 * BannerLoopRunnable.
 */
package com.vallerix.proj.activity

import android.os.Handler
import android.os.Message

class SwitchHandler(private val activity: HomePageActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        activity.viewPager!!.currentItem = msg.what
        super.handleMessage(msg)
    }
}
