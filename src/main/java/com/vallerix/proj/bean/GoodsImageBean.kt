/*
 * Builds a serializable goods image record from a key-value map; parse copies the image URL, id
 * and sort order through MapUtil lookups.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.io.Serializable

class GoodsImageBean : Serializable {

    var image_url: String? = null

    var image_id: Int = 0

    var sort_order: Int = 0

    companion object {
        fun parse(map: Map<String, Any>): GoodsImageBean {
            val bean = GoodsImageBean()
            bean.image_url = MapUtil.getString(map, "image_url")
            bean.image_id = MapUtil.getInt(map, "image_id")
            bean.sort_order = MapUtil.getInt(map, "sort_order")
            return bean
        }
    }

}
