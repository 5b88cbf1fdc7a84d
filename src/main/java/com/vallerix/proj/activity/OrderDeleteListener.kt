/*
 * Confirms cancelling a status 1 order or deleting a status 4 order. It refills the activity's
 * delMap with the user id, the order id as list_id and model_id 4, runs "order_detail_del" and
 * dismisses the dialog; ModelDel then reacts to the result.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import com.vallerix.proj.ZLApplication
import com.vallerix.proj.tools.SharedPreFerencesTools
import java.util.HashMap

internal class OrderDeleteListener(private val activity: OrderDetailActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity!!.delMap == null) {
            activity!!.delMap = HashMap<String, Any?>()
        } else {
            activity!!.delMap!!.clear()
        }
        activity!!.delMap!!.put("id", SharedPreFerencesTools.getUserId())
        activity!!.delMap!!.put("list_id", activity!!.orderBean!!.order_id)
        activity!!.delMap!!.put("model_id", 4)
        ZLApplication.getInstance().doCommand("order_detail_del")
        dialog.dismiss()
    }
}
