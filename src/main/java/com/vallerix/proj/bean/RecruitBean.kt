/*
 * Builds a RecruitBean from a loosely typed map. Scalar fields are read through MapUtil, and the
 * benefit, education, valuetime and wages values are decoded from JSON text, each holding an id
 * and a name. Timestamps with fewer than 13 digits are scaled to milliseconds, and a nonzero area
 * id is turned into a name through the SQLite area table. The benefitList getter creates an empty
 * list on first read, so parse can append to it without setting it up first.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RecruitBean : Serializable {
    companion object {
        /**
         * The id, create_time, area and job_type fields keep their defaults when their keys are
         * missing. Every other scalar is read without a key check, so for those fields what an
         * absent key produces depends on MapUtil.
         */
        fun parse(map: Map<String, Any>): RecruitBean {
            val ret = RecruitBean()

            if (map.containsKey("id")) {
                ret.id = MapUtil.getInt(map, "id")
            } else {
                ret.id = 0
            }

            ret.title = MapUtil.getString(map, "title")
            ret.update_time = MapUtil.getLong(map, "update_time")
            // A value with fewer than 13 digits is multiplied by 1000, so 1700000000 becomes
            // 1700000000000. A 13-digit value passes through unchanged, and so does 0.
            ret.update_time = if (("" + ret.update_time.toString()).length < 13 ) ret.update_time * 1000 else ret.update_time
            ret.mobile = MapUtil.getString(map, "mobile")
            ret.email = MapUtil.getString(map, "email")
            ret.hits = MapUtil.getInt(map, "hits")
            ret.member_id = MapUtil.getInt(map, "member_id")
            ret.desc = MapUtil.getString(map, "desc")
            ret.bei = MapUtil.getString(map, "bei")
            ret.contactor = MapUtil.getString(map, "contactor")
            ret.name = MapUtil.getString(map, "name")
            ret.avatar = MapUtil.getString(map, "avatar")
            ret.id_type = MapUtil.getString(map, "id_type")

            //福利待遇 benefit
            try {
                if (map.containsKey("benefit")) {
                    // The value may already be a decoded list of maps, or it may be JSON text. Any
                    // other type fails the String cast below with a ClassCastException, which the
                    // JSONException handler here does not catch.
                    val obj: Any? = MapUtil.get(Any::class.java, map, "benefit")
                    if (obj is List<*>) {
                        // A mutable list is stored as it is. Any other list sets the field to
                        // null, and the getter then hands out a new empty list in its place.
                        ret.benefitList = if (obj is MutableList<*>) obj as MutableList<Map<String, Any>> else null
                    } else {
                        // Either a JSON array of benefits or a single JSON object
                        var obj = obj as String
                        // Text that begins with "[" (after leading whitespace) selects array parsing.
                        if (obj.trimStart().startsWith("[")) {
                            var JsonTemp = JSONArray(obj)
                            if (JsonTemp.length() != 0) {
                                // Each entry is appended as an id/name map, and benefitId and
                                // benefitName are overwritten on every pass, so they end up
                                // holding the last entry. An entry missing either key throws and
                                // ends the loop, but the entries already added stay in the list.
                                for (m in 0..JsonTemp.length() - 1) {
                                    val obj1s = JsonTemp.getJSONObject(m)
                                    ret.benefitId = obj1s.getInt("id")
                                    ret.benefitName = obj1s.getString("name")
                                    var bean = HashMap<String, Any>()
                                    bean.put("id", obj1s.getInt("id"))
                                    bean.put("name", obj1s.getString("name"))
                                    // The !! cannot fail, because the getter creates the list
                                    // whenever the field is null.
                                    ret.benefitList!!.add(bean)
                                }
                            }
                        } else {
                            val obj1s = JSONObject(obj)
                            ret.benefitId = obj1s.getInt("id")
                            ret.benefitName = obj1s.getString("name")
                            var bean = HashMap<String, Any>()
                            bean.put("id", obj1s.getInt("id"))
                            bean.put("name", obj1s.getString("name"))
                            ret.benefitList!!.add(bean)
                        }
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            //学历要求 education
            //valuetime
            //工资 wages
            //地区 area

            try {
                // Education, valuetime and wages each have their own try block, so malformed text
                // in one leaves the others unaffected. A failed field keeps its defaults, or only
                // its id if reading the name is what threw.
                if (map.containsKey("education")) {
                    val obj = JSONObject(MapUtil.getString(map, "education"))
                    ret.educationId = obj.getInt("id")
                    ret.educationName = obj.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                if (map.containsKey("valuetime")) {
                    val obj = JSONObject(MapUtil.getString(map, "valuetime"))
                    ret.valuetimeId = obj.getInt("id")
                    ret.valuetimeName = obj.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                if (map.containsKey("wages")) {
                    val obj = JSONObject(MapUtil.getString(map, "wages"))
                    ret.wagesId = obj.getInt("id")
                    ret.wagesName = obj.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Unlike update_time, create_time is read and scaled only when its key is present. For
            // example, 1700000000 becomes 1700000000000.
            if (map.containsKey("create_time")) {
                ret.create_time = MapUtil.getLong(map, "create_time")
                ret.create_time = if (("" + ret.create_time.toString()).length < 13 ) ret.create_time * 1000 else ret.create_time
            }
            if (map.containsKey("area")) {
                ret.area = MapUtil.getInt(map, "area")
                // An area of 0 skips the database query, and areaName stays as the empty string.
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

    var id = 0
    var member_id = 0
    var title: String = ""
    var create_time: Long = 0
    var update_time: Long = 0
    var mobile: String = ""
    var email: String = ""
    var hits = 0
    var desc: String = ""
    /**
     * Unlike the other text fields, which default to "", bei is nullable and takes whatever
     * MapUtil.getString returns.
     */
    var bei: String? = null

    var contactor: String = ""
    var name: String = ""

    //福利待遇 benefit
    public var benefitId = 0
    public var benefitName = ""
    public var benefitList: MutableList<Map<String, Any>>? = null
        get() {
            // Because the list is created lazily here, a read never returns null, even after the
            // field has been assigned null.
            if (field == null) {
                field = mutableListOf<Map<String, Any>>()
            }
            return field
        }

    public var educationId = 0
    public var valuetimeId = 0
    public var wagesId = 0
    public var areaName: String = ""

    //工资 wages
    public var wagesName = ""

    //valuetime
    public var valuetimeName = ""

    //学历要求 education
    public var educationName = ""

    public var job_type: String = ""

    public var area: Int = 0
    public var avatar: String = ""
    public var id_type: String = ""
}
