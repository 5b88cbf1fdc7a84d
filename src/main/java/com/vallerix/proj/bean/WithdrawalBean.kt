/*
 * Turns one response map into a WithdrawalBean, copying five fields through MapUtil.getString with
 * no other conversion.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

class WithdrawalBean {
    var product_name: String? = null
    var order_sn: String? = null
    var end_time: String? = null
    var order_status: String? = null
    var order_amount: String? = null

    companion object {

        fun parse(map: Map<String, Any>): WithdrawalBean {
            val bean = WithdrawalBean()
            // A product_name that reads as the literal text "null" is stored as an empty string,
            // while the other four fields keep whatever MapUtil returns.
            bean.product_name = if (MapUtil.getString(map, "product_name") == "null")"" else  MapUtil.getString(map, "product_name")
            bean.order_sn = MapUtil.getString(map, "order_sn")
            bean.end_time = MapUtil.getString(map, "end_time")
            bean.order_status = MapUtil.getString(map, "order_status")
            bean.order_amount = MapUtil.getString(map, "order_amount")
            return bean
        }

    }
}
