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
        if (activity.fileBeans != null && activity.fileBeans!!.size > pos) {
            val file = activity.fileBeans!![pos].file
            if (file.exists()) {
                file.delete()
            }
            // The shared params map is cleared so keys from an earlier request are not sent again.
            if (activity.params == null) {
                activity.params = HashMap()
            } else {
                activity.params!!.clear()
            }
            activity.params!!["id"] = SharedPreFerencesTools.getUserId()
            activity.params!!["image_id"] = activity.fileBeans!![pos].imageId
            // Unlike the partner delete, no model_id is set; params must be ready before this
            // call.
            ZLApplication.getInstance().doCommand("work_style_pic_del")
            activity.fileBeans!!.removeAt(pos)
            // Refreshed because removal shifts later positions down.
            activity.refreshImages()
        }
        dialog.dismiss()
    }
}
