/*
 * Disables the swipe-to-refresh layout while a touch is moving and re-enables it on release or
 * cancel, so dragging the attached view does not start a refresh.
 */
package com.vallerix.proj.activity

import android.view.MotionEvent
import android.view.View

class SwipeTouchListener(private val activity: HomePageActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> //允许下拉刷新
                activity.swipeLayout!!.isEnabled = true
            MotionEvent.ACTION_MOVE -> activity.swipeLayout!!.isEnabled = false
            else -> {
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false
    }
}
