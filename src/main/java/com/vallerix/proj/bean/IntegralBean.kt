/*
 * Builds a record of one payment entry from a key-value map, reading ids, order number, price,
 * method, vip count, status and two timestamps through MapUtil.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

/**
 * This class does not implement Serializable.
 */
class IntegralBean {

    var id: Int = 0
    var user_id: Int = 0
    var order_num: Int = 0
    var price: Double = 0.toDouble()
    var method: Int = 0
    var vip_count: Int = 0
    var status: Int = 0
    /**
     * time and pay_time are stored exactly as getLong returns them, with no
     * seconds-to-milliseconds conversion.
     */
    var time: Long = 0
    var pay_time: Long = 0

    companion object {

        fun parse(map: Map<String, Any>): IntegralBean {
            val bean = IntegralBean()
            bean.id = MapUtil.getInt(map, "id")
            bean.user_id = MapUtil.getInt(map, "user_id")
            bean.order_num = MapUtil.getInt(map, "order_num")
            bean.price = MapUtil.getDouble(map, "price")
            bean.method = MapUtil.getInt(map, "method")
            bean.vip_count = MapUtil.getInt(map, "vip_count")
            bean.status = MapUtil.getInt(map, "status")
            bean.time = MapUtil.getLong(map, "time")
            bean.pay_time = MapUtil.getLong(map, "pay_time")
            return bean
        }
    }

}
