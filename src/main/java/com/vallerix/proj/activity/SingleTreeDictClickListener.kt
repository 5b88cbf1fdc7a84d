/*
 * Fills jobTypeTv with the name and id of a leaf picked in the tree dialog, then closes the
 * dialog; clicks on inner nodes are ignored.
 */
package com.vallerix.proj.activity

import android.app.Dialog

import com.vallerix.proj.tree.Node
import com.vallerix.proj.tree.TreeListViewAdapter

class SingleTreeDictClickListener(private val activity: JobResumePerfectActivity, private val dialog: Dialog) : TreeListViewAdapter.OnTreeNodeClickListener {

    override fun onClick(node: Node, position: Int) {
        if (node.isLeaf) {
            // Unlike TreeDictClickListener, no ancestor names are joined here.
            var valueStr = ""
            valueStr += node.name

            activity.jobTypeTv!!.text = valueStr
            activity.jobTypeTv!!.tag = node.id
            dialog.dismiss()
        }

    }

}
