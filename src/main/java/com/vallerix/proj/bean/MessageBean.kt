/*
 * Builds a serializable message record from a key-value map. parse reads the id, read flag, text,
 * order id and add time, then converts second-based times to milliseconds.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.io.Serializable

class MessageBean : Serializable {

    var addtime: Long = 0

    var desc: String? = null

    var id: Int = 0

    /**
     * This is filled from the key is_read.
     */
    var isRead: Int = 0

    var order_id: Int = 0

    var title: String? = null

    companion object {

        fun parse(map: Map<String, Any>): MessageBean {
            val bean = MessageBean()
            bean.id = MapUtil.getInt(map, "id")
            bean.isRead = MapUtil.getInt(map, "is_read")
            bean.desc = MapUtil.getString(map, "desc")
            bean.title = MapUtil.getString(map, "title")
            // The raw value is fixed below. For example, 10-digit 1600000000 has fewer than 13
            // digits and becomes 1600000000000, while a 13-digit value stays unchanged.
            bean.addtime = MapUtil.getLong(map, "addtime")
            bean.order_id = MapUtil.getInt(map, "order_id")
            // timestamps shorter than 13 digits are in seconds; convert to milliseconds
            bean.addtime = if (("" + bean.addtime.toString()).length < 13) bean.addtime * 1000 else bean.addtime
            return bean
        }
    }
}
