/*
 * On a click, opens the activity's delete-picture dialog for the position fixed at construction.
 */
package com.vallerix.proj.activity

import android.view.View

class ImageClickListener(private val activity: JobResumePerfectActivity, private val pos: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.showDelPicDialog(pos)
    }
}
