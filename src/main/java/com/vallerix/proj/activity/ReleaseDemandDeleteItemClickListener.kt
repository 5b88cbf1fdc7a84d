/*
 * Runs the same delete flow as the click variant, but from a list item click. It uses the pos
 * given at construction, adds model_id 1 to picDelMap and issues "supply_pic_del" instead.
 */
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

    /**
     * arg0 to arg3 go unused, so whichever row is tapped, the image at pos is the one deleted.
     */
    override fun onItemClick(arg0: AdapterView<*>, arg1: View, arg2: Int,
                             arg3: Long) {
        if (activity.fileList != null && activity.fileList!!.size > pos) {
            if (activity.fileList!!.get(pos).file!!.exists()) {
                activity.fileList!!.get(pos).file!!.delete()
            }
            // picDelMap is reused across deletes and cleared first, so keys from an earlier delete
            // never linger.
            if (activity.picDelMap == null) {
                activity.picDelMap = HashMap<String, Any>()
            } else {
                activity.picDelMap!!.clear()
            }
            activity.picDelMap!!.put("id", SharedPreFerencesTools.getUserId())
            activity.picDelMap!!.put("image_id", activity.fileList!!.get(pos).imageId)
            activity.picDelMap!!.put("model_id", 1)
            ZLApplication.getInstance().doCommand("supply_pic_del")
            activity.fileList!!.removeAt(pos)
            activity.setImgData()
        }
        dialog.dismiss()
    }
}
