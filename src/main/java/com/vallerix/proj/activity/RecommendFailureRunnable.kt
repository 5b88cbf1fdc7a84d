/*
 * Resets the screen of the callback's HomePageActivity: it closes the loading dialog, stops the
 * refresh spinner, and shows tipLin only when goodsList is null or empty. It then rebinds the
 * adapter to goodsList.
 */
package com.vallerix.proj.activity

import android.view.View

class RecommendFailureRunnable(val callback: RecommandDataCallback) : Runnable {
    override fun run() {
        callback.activity.dismissLoadingDialog()
        callback.activity.swipeLayout!!.isRefreshing = false
        if (callback.activity.goodsList != null && callback.activity.goodsList!!.size != 0) {
            callback.activity.tipLin!!.visibility = View.GONE
        } else {
            callback.activity.tipLin!!.visibility = View.VISIBLE
        }
        callback.activity.adapter!!.setData(callback.activity.goodsList)
        callback.activity.adapter!!.notifyDataSetChanged()
    }
}
