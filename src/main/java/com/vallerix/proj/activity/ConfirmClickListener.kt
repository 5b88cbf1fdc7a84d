/*
 * Click handler for a dialog's confirm button: it asks HomePageActivity to run reLocation, then
 * dismisses the dialog.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View

class ConfirmClickListener(private val activity: HomePageActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.reLocation()
        dialog.dismiss()
    }
}
