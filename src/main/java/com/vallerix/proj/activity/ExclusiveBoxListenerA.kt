/*
 * Sets workType1Btn to the reported checked state and workType2Btn to its opposite, so after each
 * change exactly one of the two is checked.
 */
package com.vallerix.proj.activity

import android.widget.CompoundButton

class ExclusiveBoxListenerA(private val activity: JobResumePerfectActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.workType1Btn!!.isChecked = isChecked
        activity.workType2Btn!!.isChecked = !isChecked
    }
}
