/*
 * Holds one record with a title, order details and payment fields, filled from a string-keyed map
 * by the companion parse method. parse reads each field by key through MapUtil and replaces a
 * product_spec of the text "null" with an empty string. It then scales pay_time and stores the
 * result of PublicTools.getBillTimeStr for it in timeStr.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tools.PublicTools

/**
 * 我的招工
 */
class MyRecruitBean {
    var id: Int = 0
    var title: String? = null
    var update_time: Long = 0
    var order_id: Int = 0

    var order_sn: String? = null
    var product_name: String? = null
    var product_spec: String? = null
    var pay_time: Long = 0
    var order_status: Int = 0
    var you_fee: Double = 0.0
    /**
     * Only parse sets this, so a bean built directly keeps the empty string.
     */
    var timeStr = ""


    companion object {


        fun parse(map: Map<String, Any>): MyRecruitBean {
            val bean = MyRecruitBean()
            bean.id = MapUtil.getInt(map, "id")
            bean.title = MapUtil.getString(map, "title")
            bean.update_time = MapUtil.getLong(map, "update_time")
            bean.pay_time = MapUtil.getLong(map, "pay_time")
            bean.product_spec =
                if (MapUtil.getString(map, "product_spec") == "null") "" else MapUtil.getString(
                    map,
                    "product_spec"
                );
            bean.product_name = MapUtil.getString(map, "product_name")
            bean.order_sn = MapUtil.getString(map, "order_sn")
            bean.order_id = MapUtil.getInt(map, "order_id")

            bean.order_status = MapUtil.getInt(map, "order_status")

            bean.you_fee = MapUtil.getDouble(map, "you_fee")

            // The multiplication by 1000 has no condition, so 1600000000 becomes 1600000000000.
            // The scaled value is both stored in pay_time and formatted, while update_time stays
            // unscaled.
            bean.pay_time = bean.pay_time * 1000
            val timeStr = PublicTools.getBillTimeStr(bean.pay_time)
            bean.timeStr = timeStr
            return bean
        }


    }

}
