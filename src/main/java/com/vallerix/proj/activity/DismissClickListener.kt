/*
 * Click handler that only dismisses the given dialog; the activity passed in is not used.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View

class DismissClickListener(private val activity: HomePageActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
