/*
 * Removes one picture when any row of the dialog's list is clicked; the clicked row (arg2) is
 * ignored and pos comes from construction. It deletes the local file, puts the user id and image
 * id into the activity's picDelMap, runs the work_style_pic_del command, drops the fileList entry
 * and redraws the images.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import android.widget.AdapterView

import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.tools.SharedPreFerencesTools

import java.util.HashMap

class ImageDeleteItemListener(private val activity: JobResumePerfectActivity, private val pos: Int, private val dialog: Dialog) : AdapterView.OnItemClickListener {

    // Deletes the local copy, asks the server to delete the image and refreshes the list
    override fun onItemClick(arg0: AdapterView<*>, arg1: View, arg2: Int, arg3: Long) {
        if (activity.fileList != null
                && activity.fileList!!.size > pos) {
            if ((activity.fileList!![pos] as FileBean).file!!.exists())
                (activity.fileList!![pos] as FileBean).file!!.delete()

            // picDelMap is created once and cleared on reuse, so only the two keys set below
            // remain in it.
            if (activity.picDelMap == null) {
                activity.picDelMap = HashMap()
            } else {
                activity.picDelMap!!.clear()
            }
            activity.picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
            activity.picDelMap!!["image_id"] = (activity.fileList!![pos] as FileBean).imageId

            ZLApplication.getInstance().doCommand("work_style_pic_del")

            activity.fileList!!.removeAt(pos)
            activity.setImgData()
        }
        dialog.dismiss()
    }
}
