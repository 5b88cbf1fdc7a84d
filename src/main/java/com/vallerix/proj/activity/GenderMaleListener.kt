/*
 * Logs, then mirrors a checked change onto the activity's gender buttons: radioBtn1 takes the
 * reported state and radioBtn2 the opposite.
 */
package com.vallerix.proj.activity

import android.widget.CompoundButton

import com.vallerix.proj.tools.Logger

class GenderMaleListener(private val activity: JobResumePerfectActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        Logger.i("Litest", "我是男生")
        activity.radioBtn2!!.isChecked = !isChecked
        activity.radioBtn1!!.isChecked = isChecked
    }
}
