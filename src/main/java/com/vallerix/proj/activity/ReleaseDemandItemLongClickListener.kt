/*
 * A long press on the image at pos opens the image options dialog and consumes the event.
 */
package com.vallerix.proj.activity

import android.view.View

// 图片长按监听
internal class ReleaseDemandItemLongClickListener(
        private val activity: ReleaseDemandActivity,
        private val pos: Int) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        activity.showImgOpDialog(pos)
        return true
    }
}
