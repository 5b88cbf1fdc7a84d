/*
 * Closes the dialog given at construction whenever the clicked view fires.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
