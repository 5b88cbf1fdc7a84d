/*
 * Mirrors the area picker for supply type. A tapped leaf's path name goes into supplyTypeTv, its
 * node id into that view's tag, and the dialog closes; taps on non-leaf nodes are ignored.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter

internal class ReleaseDemandSecondTreeClickListener(
        private val activity: ReleaseDemandActivity,
        private val dialog: Dialog?) : TreeListViewAdapter.OnTreeNodeClickListener {

    override fun onClick(node: Node, position: Int) {
        if (node.isLeaf()) {
            var valueStr = ""
            if (node.getParent() != null) {
                if (node.getParent().getParent() != null) {
                    // At most three levels are named, joined with no separator; a leaf with no
                    // parent shows only its own name.
                    valueStr = node.getParent().getParent().getName()
                }
                valueStr = valueStr + node.getParent().getName()
            }
            valueStr = valueStr + node.getName()
            activity.supplyTypeTv!!.setText(valueStr)
            activity.supplyTypeTv!!.setTag(node.getId())
            dialog!!.dismiss()
        }
    }
}
