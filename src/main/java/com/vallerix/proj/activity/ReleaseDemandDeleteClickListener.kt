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
        // Out-of-range pos deletes nothing; the dialog is still dismissed.
        if (activity.fileBeans != null && activity.fileBeans!!.size > pos) {
            if (activity.fileBeans!!.get(pos).file!!.exists()) {
                activity.fileBeans!!.get(pos).file!!.delete()
            }
            if (activity.params == null) {
                activity.params = HashMap<String, Any>()
            } else {
                activity.params!!.clear()
            }
            // Params are filled before doCommand; unlike the item variant no model_id is sent.
            activity.params!!.put("id", SharedPreFerencesTools.getUserId())
            activity.params!!.put("image_id", activity.fileBeans!!.get(pos).getImageId())
            ZLApplication.getInstance().doCommand("work_style_pic_del")

            // Removal comes after the image_id is read, since it shifts later entries.
            activity.fileBeans!!.removeAt(pos)
            activity.refreshImages()
        }
        dialog.dismiss()
    }
}
