/*
 * Fills qualificationEdt from the picked entry of qualificationList and closes the dictionary
 * dialog.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import android.widget.AdapterView

import com.vallerix.proj.bean.DictBean

class FifthDictItemListener(private val activity: JobResumePerfectActivity, private val dialog: Dialog) : AdapterView.OnItemClickListener {

    override fun onItemClick(arg0: AdapterView<*>, arg1: View, arg2: Int, arg3: Long) {
        // arg2 is the clicked position and indexes qualificationList directly, so that list must
        // match the order shown in the dialog.
        activity.qualificationEdt!!.text = (activity.qualificationList!![arg2] as DictBean).name
        activity.qualificationEdt!!.tag = (activity.qualificationList!![arg2] as DictBean).id
        dialog.dismiss()
    }
}
