/*
 * On click, this deletes the work-style image at pos. It removes the local file, puts the user id
 * and image id into the activity's picDelMap, runs "work_style_pic_del", then removes the fileList
 * entry and redraws the images.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View

import com.vallerix.proj.ZLApplication
import com.vallerix.proj.tools.SharedPreFerencesTools

import java.util.HashMap

class WorkStyleImageDeleteListener(
        private val activity: JoinApplyInputActivity,
        private val pos: Int,
        private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // If pos is out of range, nothing is deleted, but the dialog still closes.
        if (activity.fileList != null && activity.fileList!!.size > pos) {
            val file = activity.fileList!![pos].file
            if (file!!.exists()) {
                file.delete()
            }
            if (activity.picDelMap == null) {
                activity.picDelMap = HashMap()
            } else {
                // Clearing the reused map drops the "model_id" that a partner deletion sets, since
                // this request sends only "id" and "image_id".
                activity.picDelMap!!.clear()
            }
            activity.picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
            activity.picDelMap!!["image_id"] = activity.fileList!![pos].imageId
            ZLApplication.getInstance().doCommand("work_style_pic_del")
            activity.fileList!!.removeAt(pos)
            activity.setImgData()
        }
        dialog.dismiss()
    }
}
