/*
 * Handles the confirm click of an image-delete dialog. It deletes the local file, fills the
 * activity's picDelMap and issues the "work_style_pic_del" command. It then drops the fileList
 * entry and redraws the images.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.tools.SharedPreFerencesTools
import java.util.HashMap

// 删除图片对话框监听
internal class ReleaseDemandDeleteClickListener(
        private val activity: ReleaseDemandActivity,
        private val pos: Int,
        private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        // A pos past the end, such as 2 with two files, skips every step except closing the
        // dialog.
        if (activity.fileList != null && activity.fileList!!.size > pos) {
            if (activity.fileList!!.get(pos).file!!.exists()) {
                activity.fileList!!.get(pos).file!!.delete()
            }
            if (activity.picDelMap == null) {
                activity.picDelMap = HashMap<String, Any>()
            } else {
                activity.picDelMap!!.clear()
            }
            activity.picDelMap!!.put("id", SharedPreFerencesTools.getUserId())
            activity.picDelMap!!.put("image_id", activity.fileList!!.get(pos).imageId)
            ZLApplication.getInstance().doCommand("work_style_pic_del")

            // Removal comes after image_id is read, since removeAt shifts later items down by one.
            activity.fileList!!.removeAt(pos)
            activity.setImgData()
        }
        dialog.dismiss()
    }
}
