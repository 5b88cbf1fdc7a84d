/*
 * Performs the same screen reset as RecommendFailureRunnable. It does not change goodsList itself,
 * so the adapter shows whatever goodsList holds when this runs.
 */
package com.vallerix.proj.activity

import android.view.View

class RecommendSuccessRunnable(private val callback: RecommandDataCallback) : Runnable {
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
