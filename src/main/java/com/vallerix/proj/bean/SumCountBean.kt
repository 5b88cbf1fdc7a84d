/*
 * Parses a totals map into a SumCountBean, reading four counts as ints and two totals as strings,
 * then turning the text null in either string total into 0.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.io.Serializable

class SumCountBean : Serializable {
    var total_count: Int = 0
    var total_tie: String? = null
    var total_hits: String? = null
    var total_procount: Int = 0
    var total_gqcount: Int = 0
    var total_stcount: Int = 0

    companion object {

        fun parse(map: Map<String, Any?>): SumCountBean {
            val b = SumCountBean()
            b.total_count = MapUtil.getInt(map, "total_count")
            b.total_tie = MapUtil.getString(map, "total_tie")
            b.total_hits = MapUtil.getString(map, "total_hits")
            b.total_procount = MapUtil.getInt(map, "total_procount")
            b.total_gqcount = MapUtil.getInt(map, "total_gqcount")
            b.total_stcount = MapUtil.getInt(map, "total_stcount")

            // For example, a total_tie of "null" becomes "0", while any other value, including an
            // empty string, is kept as read.
            if (b.total_tie == "null") {
                b.total_tie = "0"
            }

            if (b.total_hits == "null") {
                b.total_hits = "0"
            }

            return b
        }
    }

}
