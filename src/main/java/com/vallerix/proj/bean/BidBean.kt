/*
 * Serializable bid entry that parse builds from a string-keyed map.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import java.io.Serializable

class BidBean:Serializable {
    var article_id: Int = 0
    var title: String?=null
    var areaname: String?=null
    var add_time:String?=null //添加时间
    var area: Int = 0

    companion object {
        fun parse(map: Map<String,Any>):BidBean{
            val bean = BidBean()
            bean.article_id = MapUtil.getInt(map, "article_id")
            bean.title = MapUtil.getString(map, "title")
            bean.add_time = MapUtil.getString(map, "add_time")
            // An areaname equal to the text "null" becomes "". parse never sets area, so it stays
            // 0.
            bean.areaname = if (MapUtil.getString(map, "areaname")=="null") "" else MapUtil.getString(map, "areaname")
            return bean;
        }
    }
}
