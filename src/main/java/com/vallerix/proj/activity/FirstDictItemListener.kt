/*
 * Fills schoolEdt from the picked entry of schoolList and closes the dictionary dialog.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import android.widget.AdapterView

import com.vallerix.proj.bean.DictBean

class FirstDictItemListener(private val activity: JobResumePerfectActivity, private val dialog: Dialog) : AdapterView.OnItemClickListener {

    override fun onItemClick(arg0: AdapterView<*>, arg1: View, arg2: Int, arg3: Long) {
        activity.schoolEdt!!.text = (activity.schoolList!![arg2] as DictBean).name
        // The entry's id goes into the tag, while the visible text holds its name.
        activity.schoolEdt!!.tag = (activity.schoolList!![arg2] as DictBean).id
        dialog.dismiss()
    }
}
