package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import android.widget.AdapterView
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.tools.SharedPreFerencesTools
import java.util.HashMap

// 删除图片对话框监听
internal class ReleaseDemandDeleteItemClickListener(
        private val activity: ReleaseDemandActivity,
        private val pos: Int,
        private val dialog: Dialog) : AdapterView.OnItemClickListener {

    override fun onItemClick(arg0: AdapterView<*>, arg1: View, arg2: Int,
                             arg3: Long) {
        // pos may be stale after earlier removals, so the size check skips deletion but still
        // closes the dialog.
        if (activity.fileBeans != null && activity.fileBeans!!.size > pos) {
            if (activity.fileBeans!!.get(pos).file!!.exists()) {
                activity.fileBeans!!.get(pos).file!!.delete()
            }
            if (activity.params == null) {
                activity.params = HashMap<String, Any>()
            } else {
                activity.params!!.clear()
            }
            // params is reused: cleared rather than replaced when present.
            activity.params!!.put("id", SharedPreFerencesTools.getUserId())
            // image_id is read before removeAt below, which shifts later entries down one.
            activity.params!!.put("image_id", activity.fileBeans!!.get(pos).getImageId())
            activity.params!!.put("model_id", 1)
            ZLApplication.getInstance().doCommand("supply_pic_del")
            activity.fileBeans!!.removeAt(pos)
            activity.refreshImages()
        }
        dialog.dismiss()
    }
}
