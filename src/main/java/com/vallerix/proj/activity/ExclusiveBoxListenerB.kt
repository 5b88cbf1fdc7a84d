/*
 * Sets workType2Btn to the reported checked state and workType1Btn to its opposite, so after each
 * change exactly one of the two is checked.
 */
package com.vallerix.proj.activity

import android.widget.CompoundButton

class ExclusiveBoxListenerB(private val activity: JobResumePerfectActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.workType2Btn!!.isChecked = isChecked
        activity.workType1Btn!!.isChecked = !isChecked
    }
}
