/*
 * Builds a shipment tracking record from a key-value map. Null input is treated as empty, so parse
 * always returns a bean. The tracking fields use capitalized keys, while the shipper fields use
 * snake_case.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.util.HashMap

class LogisticsBean {

    var eBusinessID: String? = null
    var ship_phone: String? = null
    var state: Int = 0
    var ship_name: String? = null
    var shipperCode: String? = null
    var logisticCode: String? = null
    /**
     * parse never fills this, so it stays null unless a caller sets it.
     */
    var iconUrl: String? = null
    var success: String? = null
    var traces: List<Map<String, Any>>? = null

    companion object {
        fun parse(map: Map<String, Any>?): LogisticsBean {
            var map = map
            // Swapping null for an empty map lets every MapUtil call below run unchanged and
            // return its default.
            if (map == null) map = HashMap<String, Any>()
            val bean = LogisticsBean()
            bean.eBusinessID = MapUtil.getString(map, "EBusinessID")
            bean.ship_phone = MapUtil.getString(map, "ship_phone")
            bean.state = MapUtil.getInt(map, "State")
            bean.ship_name = MapUtil.getString(map, "ship_name")
            bean.shipperCode = MapUtil.getString(map, "ShipperCode")
            bean.logisticCode = MapUtil.getString(map, "LogisticCode")
            bean.success = MapUtil.getString(map, "Success")
            // Traces is kept only if it is a list; its elements are cast to maps without checking.
            val obj = MapUtil.get(Any::class.java, map, "Traces")
            if (obj is List<*>) {
                bean.traces = obj as List<Map<String, Any>>
            }
            return bean
        }
    }

}
