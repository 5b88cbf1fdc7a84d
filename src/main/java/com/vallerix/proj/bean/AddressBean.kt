/*
 * Builds a Serializable address from one string-keyed map. parse copies each field by key through
 * MapUtil and turns the literal text "null" into an empty string for address, name, code and
 * mobile. areaName is the only field not taken from the map.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import java.io.Serializable

class AddressBean : Serializable {
    var id: Int = 0 //地址ID
    var area: Int = 0 //地区ID
    var areaName: String? = null //地区名
    var address: String? = null //地址
    var name: String? = null //真实姓名
    /**
     * 创建时间
     */
    var create_time: Long = 0
    var user_id: Int = 0
    var is_yes: Int = 0
    var code: String? = null //邮编
    var mobile: String? = null //手机号

    companion object {
        fun parse(map: Map<String, Any>): AddressBean {
            val bean = AddressBean()
            bean.id = MapUtil.getInt(map, "id")
            bean.area = MapUtil.getInt(map, "area")
            // Only an exact "null" is replaced, so {address="null"} gives "". Any other value is
            // read a second time and stored as it is.
            bean.address = if (MapUtil.getString(map, "address") =="null") "" else MapUtil.getString(map, "address")
            bean.name = if (MapUtil.getString(map, "name")== "null") "" else MapUtil.getString(map, "name")
            bean.create_time = MapUtil.getLong(map, "create_time")
            bean.user_id = MapUtil.getInt(map, "user_id")
            bean.is_yes = MapUtil.getInt(map, "is_yes")
            bean.code = if (MapUtil.getString(map, "code") == "null") "" else MapUtil.getString(map, "code")
            bean.mobile = if (MapUtil.getString(map, "mobile") == "null") "" else MapUtil.getString(map, "mobile")
            // Without an area key, areaName stays null. The lookup uses the id already stored in
            // bean.area and hits the local database, so parse is not a pure conversion.
            if (map.containsKey("area")) {//从本地地区库查出地区名
                bean.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), bean.area)
            }
            return bean
        }
    }
}
