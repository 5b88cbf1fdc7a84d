/*
 * On a long press, calls showImgOpDialog for pos and returns true to consume the event.
 */
package com.vallerix.proj.activity

import android.view.View

class ImageLongClickListener(private val activity: JobResumePerfectActivity, private val pos: Int) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        activity.showImgOpDialog(pos)
        return true
    }
}
