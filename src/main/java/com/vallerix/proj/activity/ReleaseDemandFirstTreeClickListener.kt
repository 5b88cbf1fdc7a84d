/*
 * Writes a tapped leaf node's path name into areaValueTv, keeps the node id as that view's tag and
 * closes the dialog; taps on non-leaf nodes are ignored.
 */
package com.vallerix.proj.activity

import android.app.Dialog
import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter

internal class ReleaseDemandFirstTreeClickListener(
        private val activity: ReleaseDemandActivity,
        private val dialog: Dialog?) : TreeListViewAdapter.OnTreeNodeClickListener {

    override fun onClick(node: Node, position: Int) {
        if (node.isLeaf()) {
            var valueStr = ""
            if (node.getParent() != null) {
                if (node.getParent().getParent() != null) {
                    // Names join with no separator: grandparent A, parent B and leaf C give "ABC",
                    // and any higher ancestors are dropped.
                    valueStr = node.getParent().getParent().getName()
                }
                valueStr = valueStr + node.getParent().getName()
            }
            valueStr = valueStr + node.getName()
            activity.areaValueTv!!.setText(valueStr)
            activity.areaValueTv!!.setTag(node.getId())
            dialog!!.dismiss()
        }
    }

}
