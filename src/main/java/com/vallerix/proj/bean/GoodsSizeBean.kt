/*
 * Builds a serializable size option from a key-value map; parse fills id, name, title and value
 * through MapUtil lookups.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.io.Serializable

class GoodsSizeBean : Serializable {
    var id: Int = 0
    var name: String? = null
    var title: String? = null
    var value: String? = null
    /**
     * parse never sets this, so it stays null until a caller assigns a selection state.
     */
    var isSeclect: Boolean? = null

    companion object {

        fun parse(map: Map<String, Any>): GoodsSizeBean {
            val bean = GoodsSizeBean()
            bean.id = MapUtil.getInt(map, "id")
            bean.name = MapUtil.getString(map, "name")
            bean.title = MapUtil.getString(map, "title")
            bean.value = MapUtil.getString(map, "value")
            return bean
        }
    }

}
