/*
 * Picking any item in the options list deletes the image at pos. This removes the local file,
 * fills the activity's shared picDelMap with the user id, image id and model id 2, and runs the
 * "partner_pic_del" command. It then drops the entry from fileList and redraws the images.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import android.widget.AdapterView

import com.vallerix.proj.ZLApplication
import com.vallerix.proj.tools.SharedPreFerencesTools

import java.util.HashMap

class PartnerImageDeleteItemListener(
        private val activity: JoinApplyInputActivity,
        private val pos: Int,
        private val dialog: Dialog
) : AdapterView.OnItemClickListener {
    override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
        // If pos is out of range, nothing is deleted, but the dialog is still dismissed.
        if (activity.fileList != null && activity.fileList!!.size > pos) {
            val file = activity.fileList!![pos].file
            if (file!!.exists()) {
                file.delete()
            }
            // picDelMap is reused across requests, so it is cleared before it is filled for this
            // image.
            if (activity.picDelMap == null) {
                activity.picDelMap = HashMap()
            } else {
                activity.picDelMap!!.clear()
            }
            activity.picDelMap!!["id"] = SharedPreFerencesTools.getUserId()
            activity.picDelMap!!["image_id"] = activity.fileList!![pos].imageId
            activity.picDelMap!!["model_id"] = 2
            ZLApplication.getInstance().doCommand("partner_pic_del")
            // The entry is removed only after its imageId is read, and later entries shift down by
            // one index.
            activity.fileList!!.removeAt(pos)
            activity.setImgData()
        }
        dialog.dismiss()
    }
}
