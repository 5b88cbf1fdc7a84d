/*
 * Business type that parse builds from the cate_id and cate_name keys. parentId is never read and
 * stays 0.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

class BusinessTypeBean {
    var id:Int = 0 //"cate_id"
    var parentId  : Int = 0
    var name: String?=null//"cate_name"


    companion object {
        fun parse(map: Map<String,Any>):BusinessTypeBean{
            val bean = BusinessTypeBean()
            bean.id = MapUtil.getInt(map, "cate_id")
            bean.name = MapUtil.getString(map, "cate_name")
            return bean;
        }
    }
}
