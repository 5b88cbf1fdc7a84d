/*
 * Removes one picture when the view is clicked: it deletes the local file, puts the user id and
 * image id into the activity's picDelMap, runs the work_style_pic_del command, drops the entry
 * from fileList and redraws the images. The dialog passed in is dismissed whether or not anything
 * was removed.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View

import com.vallerix.proj.ZLApplication
import com.vallerix.proj.bean.FileBean
import com.vallerix.proj.tools.SharedPreFerencesTools

import java.util.HashMap

class ImageDeleteClickListener(private val activity: JobResumePerfectActivity, private val pos: Int, private val dialog: Dialog) : View.OnClickListener {

    // Deletes the local copy, asks the server to delete the image and refreshes the list
    override fun onClick(v: View) {
        // A null fileList or a pos past its end skips the removal, but the dialog still closes.
        if (activity.fileList != null
                && activity.fileList!!.size > pos) {
            if ((activity.fileList!![pos] as FileBean).file!!.exists())
                (activity.fileList!![pos] as FileBean).file!!.delete()

            if (activity.picDelMap == null) {
                activity.picDelMap = HashMap()
            } else {
                activity.picDelMap!!.clear()
            }
            activity.picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
            activity.picDelMap!!["image_id"] = (activity.fileList!![pos] as FileBean).imageId

            ZLApplication.getInstance().doCommand("work_style_pic_del")

            // Removal comes after the map is built, because the image id is read from the entry at
            // pos.
            activity.fileList!!.removeAt(pos)
            activity.setImgData()
        }
        dialog.dismiss()
    }
}
