/*
 * Writes a date picked in a DateTimePickerDialog into the activity's birthday field, or shows a
 * toast if the date is rejected; hour and minute are ignored.
 */
package com.vallerix.proj.activity

import com.vallerix.proj.tools.DateUtil
import com.vallerix.proj.view.DateTimePickerDialog
import com.vallerix.proj.view.ToastView

class DateTimeSetListener(private val activity: JobResumePerfectActivity) : DateTimePickerDialog.OnDateTimeSetListener {

    // Only dates in the past are accepted
    override fun onDateTimeSet(year: Int, monthOfYear: Int, dayOfMonth: Int, hour: Int, minute: Int) {
        // The built text is parsed with the "yyyy-MM-dd" pattern to milliseconds and compared with
        // the current time.
        if(System.currentTimeMillis() > DateUtil.StringToLong("$year-$monthOfYear-$dayOfMonth", "yyyy-MM-dd")){
            activity.birthdayEdt!!.text = "$year-$monthOfYear-$dayOfMonth"
        }else{
            ToastView.ToastShow(activity, "所选日期不符合条件", 0)
        }
    }

    override fun onDateTimeCancle() {

    }

}
