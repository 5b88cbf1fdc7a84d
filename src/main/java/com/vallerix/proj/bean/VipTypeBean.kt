/*
 * Holds one VIP plan read from a map, with id, count, name and price each taken by the matching
 * MapUtil getter; unlike the other beans it is not Serializable.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

class VipTypeBean {

    var id: Int = 0
    var count: Int? = 0
    var name: String? = null
    var price: Double = 0.toDouble()

    companion object {

        fun parse(map: Map<String, Any?>): VipTypeBean {
            val vipTypeBean = VipTypeBean()
            vipTypeBean.id = MapUtil.getInt(map, "id")
            vipTypeBean.count = MapUtil.getInt(map, "count")
            vipTypeBean.name = MapUtil.getString(map, "name")
            vipTypeBean.price = MapUtil.getDouble(map, "price")
            return vipTypeBean
        }
    }

}
