/*
 * Long-pressing the image at pos opens the activity's image options dialog for that index, and
 * returning true consumes the event.
 */
package com.vallerix.proj.activity

import android.view.View

class ImageOptionsLongClickListener(private val activity: JoinApplyInputActivity,
                                    private val pos: Int) : View.OnLongClickListener {
    
    override fun onLongClick(v: View?): Boolean {
        activity.showImgOpDialog(pos)
        return true
    }
}
