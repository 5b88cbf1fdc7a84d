/*
 * Builds a serializable join application from a key-value map. parse copies the plain fields
 * through MapUtil and then fills in display names from the local SQLite tables. The area name
 * comes from the area id, and the category fields come from a cate_id entry whose shape varies.
 * That lookup order means the raw ids must be read before the names are resolved.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.PublicTools

import java.io.Serializable

class JoinApplyBean : Serializable {

    var address: String? = null
    var areaName: String? = null
    var area: Int = 0
    var bo_res: String? = null
    var desc: String? = null
    var id: Int = 0
    var licence: String? = null
    var licence_thumb: String? = null
    var lng_lat: String? = null
    var mobile: String? = null
    var name: String? = null
    var site: String? = null
    var status: Int = 0
    var update_time: Long = 0
    var user_id: Int = 0
    var cate_id: Int = 0
    var cateName: String? = null
    var img_url: List<Map<String, Any>>? = null
    var contact: String? = null

    companion object {
        fun parse(map: Map<String, Any>): JoinApplyBean {
            val bean = JoinApplyBean()
            bean.site = MapUtil.getString(map, "site")
            bean.licence = MapUtil.getString(map, "licence")
            bean.desc = MapUtil.getString(map, "desc")
            bean.status = MapUtil.getInt(map, "status")
            bean.address = MapUtil.getString(map, "address")
            bean.lng_lat = MapUtil.getString(map, "lng_lat")
            bean.id = MapUtil.getInt(map, "id")
            bean.area = MapUtil.getInt(map, "area")
            bean.update_time = MapUtil.getLong(map, "update_time")
            bean.name = MapUtil.getString(map, "name")
            bean.licence_thumb = MapUtil.getString(map, "licence_thumb")
            bean.user_id = MapUtil.getInt(map, "user_id")
            bean.mobile = MapUtil.getString(map, "mobile")
            bean.bo_res = MapUtil.getString(map, "bo_res")
            bean.contact = MapUtil.getString(map, "contact")
            // This runs after area is set above, so the lookup uses the parsed id; a missing area
            // key gives whatever default getInt returns.
            bean.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), bean.area)
            // cate_id may arrive as a nested map, for example {"cate_id": 5, "cate_name": "..."},
            // or as a bare number such as "5"; each shape is handled separately.
            val cObject = MapUtil.get(Any::class.java, map, "cate_id")
            if (cObject is Map<*, *>){
                // This is an unchecked cast, so nothing verifies that the nested keys are strings.
                val cateMap = cObject as Map<String, Any>
                bean.cate_id = MapUtil.getInt(cateMap, "cate_id")
                bean.cateName = MapUtil.getString(cateMap, "cate_name")
            } else if (cObject != null && PublicTools.isNumeric(cObject.toString())){
                bean.cate_id = Integer.parseInt(cObject!!.toString())
                bean.cateName = SQLiteDBCategoryInfo.getNameById(SQLiteDBHelper.getInstance(), bean.cate_id, "加盟商分类")
            }
            val lObject = MapUtil.get(Any::class.java, map, "img_url")
            // img_url is kept only when it is a list, and the cast does not check that each
            // element is a map; otherwise it stays null.
            if (lObject is List<*>){
                bean.img_url = lObject as List<Map<String, Any>>
            }
            return bean
        }
    }
}
