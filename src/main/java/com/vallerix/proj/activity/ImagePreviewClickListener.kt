/*
 * A click on the image at pos opens the activity's preview of the image at that index.
 */
package com.vallerix.proj.activity

import android.view.View

class ImagePreviewClickListener(private val activity: JoinApplyInputActivity,
                                private val pos: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.previewImage(pos)
    }
}
