/*
 * Fills nativePlaceEdt from a leaf picked in the tree dialog, then closes the dialog; clicks on
 * inner nodes do nothing.
 */
package com.vallerix.proj.activity

import android.app.Dialog

import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter

class TreeDictClickListener(private val activity: JobResumePerfectActivity, private val dialog: Dialog) : TreeListViewAdapter.OnTreeNodeClickListener {

    // Joins the names of up to two ancestors with the leaf's name
    override fun onClick(node: Node, position: Int) {
        if (node.isLeaf) {
            var valueStr = ""
            // Names are joined with no separator: a leaf B under A under root R gives "RAB", and a
            // leaf with only parent A gives "AB".
            if (node.parent != null) {
                if (node.parent!!.parent != null) {
                    valueStr = node.parent!!.parent!!.name
                }
                valueStr += node.parent!!.name
            }
            valueStr += node.name

            activity.nativePlaceEdt!!.text = valueStr
            activity.nativePlaceEdt!!.tag = node.id
            dialog.dismiss()
        }

    }

}
