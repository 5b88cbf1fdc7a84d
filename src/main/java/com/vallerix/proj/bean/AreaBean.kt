/*
 * Area node for the tree code. The annotations mark id, parentId and name as the node id, the
 * parent id and the label, and parse fills them from a map.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tree.TreeNodeId
import com.vallerix.proj.tree.TreeNodeLabel
import com.vallerix.proj.tree.TreeNodePid

class AreaBean {
    @TreeNodeId
    var id:Int = 0
    @TreeNodePid
    var parentId:Int = 0
    @TreeNodeLabel
    var name:String?=null

    override fun toString(): String {
        return "AreaBean [id=$id, parentId=$parentId, name=$name]"
    }

    companion object {
        fun parse(map: Map<String,Any>):AreaBean{
            val bean = AreaBean()
            bean.id = MapUtil.getInt(map, "id")
            // The parent id is read from the lowercase parentid key. Every parse logs the
            // resulting bean.
            bean.parentId = MapUtil.getInt(map, "parentid")
            bean.name = MapUtil.getString(map, "name")
            Logger.e("Litest","地区解析成功   ${bean.toString()}")
            return bean;
        }
    }

}
