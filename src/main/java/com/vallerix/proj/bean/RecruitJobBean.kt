/*
 * Builds a RecruitJobBean from a loosely typed map, using the same rules as RecruitBean.parse over
 * a smaller set of fields. Benefit is a single id/name JSON object, with no list, and bei is read
 * as an Int. Timestamps with fewer than 13 digits are scaled to milliseconds, and a nonzero area
 * id is looked up in the SQLite area table. Text fields start as null rather than as empty
 * strings.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class RecruitJobBean : Serializable {
    companion object {
        fun parse(map: Map<String, Any>): RecruitJobBean {
            val ret = RecruitJobBean()

            if (map.containsKey("id")) {
                ret.id = MapUtil.getInt(map, "id")
            } else {
                ret.id = 0
            }
            ret.title = MapUtil.getString(map, "title")
            ret.update_time = MapUtil.getLong(map, "update_time")
            // A value with fewer than 13 digits gains three zeros, so 1700000000 becomes
            // 1700000000000. A value of 0 stays 0.
            ret.update_time = if (("" + ret.update_time.toString()).length < 13 ) ret.update_time * 1000 else ret.update_time
            ret.mobile = MapUtil.getString(map, "mobile")
            ret.email = MapUtil.getString(map, "email")
            ret.hits = MapUtil.getInt(map, "hits")
            ret.member_id = MapUtil.getInt(map, "member_id")
            ret.desc = MapUtil.getString(map, "desc")
            // bei is numeric here, whereas RecruitBean keeps it as a string.
            ret.bei = MapUtil.getInt(map, "bei")
            ret.contactor = MapUtil.getString(map, "contactor")

            // All three JSON fields share one try block. A JSONException while reading benefit
            // therefore skips valuetime and wages, which keep their defaults, and the error is
            // only printed.
            try {
                if (map.containsKey("benefit")) {
                    val obj = JSONObject(MapUtil.getString(map, "benefit"))
                    ret.benefitId = obj.getInt("id")
                    ret.benefitName = obj.getString("name")
                }
                if (map.containsKey("valuetime")) {
                    val obj = JSONObject(MapUtil.getString(map, "valuetime"))
                    ret.valuetimeId = obj.getInt("id")
                    ret.valuetimeName = obj.getString("name")
                }
                if (map.containsKey("wages")) {
                    val obj = JSONObject(MapUtil.getString(map, "wages"))
                    ret.wagesId = obj.getInt("id")
                    ret.wagesName = obj.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (map.containsKey("create_time")) {
                ret.create_time = MapUtil.getLong(map, "create_time")
                // create_time is scaled only when its key is present, whereas update_time is
                // always read.
                ret.create_time = if (("" + ret.create_time.toString()).length < 13 ) ret.create_time * 1000 else ret.create_time
            }
            if (map.containsKey("area")) {
                ret.area = MapUtil.getInt(map, "area")
                // An area of 0 skips the database lookup and leaves areaName null.
                if (ret.area != 0) {
                    ret.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), ret.area)
                }
            }
            if (map.containsKey("job_type")) {
                ret.job_type = MapUtil.getString(map, "job_type")
            }

            return ret
        }
    }

    /**
     * Fields that are set only when their key exists, such as job_type, stay at these defaults (0
     * or null) when the key is absent.
     */
    var id = 0
    var member_id = 0
    var title: String? = null
    var create_time: Long = 0
    var update_time: Long = 0
    var mobile: String? = null
    var email: String? = null
    var hits = 0
    var desc: String? = null
    var bei = 0

    var contactor: String? = null

    //福利待遇 benefit
    var benefitId = 0
    var benefitName: String? = null

    var valuetimeId = 0
    var wagesId = 0
    var areaName: String? = null

    //工资 wages
    var wagesName: String? = null

    //valuetime
    var valuetimeName: String? = null
    var job_type: String? = null

    var area: Int = 0

}
