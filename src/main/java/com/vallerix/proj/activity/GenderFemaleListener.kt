/*
 * Logs, then mirrors a checked change onto the activity's gender buttons: radioBtn2 takes the
 * reported state and radioBtn1 the opposite.
 */
package com.vallerix.proj.activity

import android.widget.CompoundButton

import com.vallerix.proj.tools.Logger

class GenderFemaleListener(private val activity: JobResumePerfectActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        Logger.i("Litest", "我是女生")
        activity.radioBtn1!!.isChecked = !isChecked
        activity.radioBtn2!!.isChecked = isChecked
    }
}
