/*
 * Confirms receipt from the dialog's OK button. It refills the activity's dataMap with the order
 * number under "order_id", runs "confirm_order_detail" (whose ConfirmOrder callback reads that
 * map), then dismisses the dialog.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import android.view.View
import com.vallerix.proj.ZLApplication
import java.util.HashMap

internal class OrderConfirmListener(private val activity: OrderDetailActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity!!.dataMap == null) {
            activity!!.dataMap = HashMap<String, Any?>()
        } else {
            activity!!.dataMap!!.clear()
        }
        activity!!.dataMap!!.put("order_id", activity!!.orderBean!!.order_sn!!)
        ZLApplication.getInstance().doCommand("confirm_order_detail")
        dialog.dismiss()
    }
}
