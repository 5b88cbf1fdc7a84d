/*
 * Fills the activity's business type field when a leaf of the industry tree is picked, then closes
 * the dialog that shows the tree.
 */
package com.vallerix.proj.activity

import android.app.Dialog

import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter

class IndustryTreeNodeClickListener(private val activity: JoinApplyInputActivity,
                                    private val dialog: Dialog) : TreeListViewAdapter.OnTreeNodeClickListener {
    override fun onClick(node: Node, position: Int) {
        // Clicks on non-leaf nodes do nothing here, and this listener leaves the dialog open for
        // them.
        if (node.isLeaf) {
            var valueStr = ""
            // Names are joined with no separator, using at most two ancestor levels: grandparent
            // "A", parent "B", leaf "C" gives "ABC", and any higher ancestor is left out.
            if (node.parent != null) {
                if (node.parent.parent != null) {
                    valueStr = node.parent.parent.name
                }
                valueStr += node.parent.name
            }
            valueStr += node.name
            activity.businessTypeTv!!.text = valueStr
            activity.businessTypeTv!!.tag = node.id
            dialog.dismiss()
        }
    }
}
