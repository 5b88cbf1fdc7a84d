/*
 * A tap on the image at pos opens the delete-picture dialog for that position.
 */
package com.vallerix.proj.activity

import android.view.View

// 图片点击监听
internal class ReleaseDemandItemClickListener(
        private val activity: ReleaseDemandActivity,
        private val pos: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.showDelPicDialog(pos)
    }

}
