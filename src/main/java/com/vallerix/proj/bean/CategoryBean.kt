/*
 * Category tree node used for both the mall's book categories and users' product categories. The
 * one-argument parse reads a group map, and its name key becomes every bean's title. Each map in
 * its data list is passed to the two-argument parse. The annotations mark id, parentId and
 * cateName as tree id, parent id and label.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tree.TreeNodeId
import com.vallerix.proj.tree.TreeNodeLabel
import com.vallerix.proj.tree.TreeNodePid

/**
 * 商城的书城分类+ 用户发布商品的类型分类
 */
class CategoryBean {
    @TreeNodeId
    var id:Int = 0 //"cate_id": "2", 数据库中的是cate_id
    @TreeNodeLabel
    var cateName: String?=null // "cate_name": "书籍杂志",
    var thumb:String?= null//"thumb"
    @TreeNodePid
    var parentId  : Int = 0//: "0",
    var title: String?=null // 用来区分是 商城的分类 还是用户发布的分类

    override fun toString(): String {
        return "CategoryBean [id=$id, cateName=$cateName, thumb=$thumb, parentId=$parentId, title=$title]"
    }

    companion object {
        ///title 是 商城的分类 还是用户发布的分类  name
        fun parse(map: Map<String,Any>):MutableList<CategoryBean>{
            val list = mutableListOf<CategoryBean>()
            val titleStr  = MapUtil.getString(map, "name")
            val data = MapUtil.get(Any::class.java,map,"data")
            // If data is absent or not a List, the result is empty. For example, {name="A",
            // data=[m1, m2]} gives two beans, both titled "A".
            if(data is List<*>) {
                val dataList: List<Map<String, Any>> = data as List<Map<String, Any>>
                if (dataList.isNotEmpty()) {
                    for (item in dataList) {
                        list.add(CategoryBean.parse(item, titleStr))
                    }
                }
            }
            return list
        }
        ///title 是 商城的分类 还是用户发布的分类
        fun parse(map: Map<String,Any>,titleStr:String):CategoryBean{
            val bean = CategoryBean()
            bean.id = MapUtil.getInt(map, "cate_id")
            bean.cateName = MapUtil.getString(map, "cate_name")
            bean.parentId = MapUtil.getInt(map, "parent_id")
            bean.thumb = MapUtil.getString(map, "thumb")
            bean.title = titleStr
            return bean;
        }
    }
}
