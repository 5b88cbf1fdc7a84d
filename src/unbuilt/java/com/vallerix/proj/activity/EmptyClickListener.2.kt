/*
 * Click listener whose onClick ignores every click, shared as one object.
 */
package com.vallerix.proj.activity

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
