/*
 * Holds one resume record and builds it from a loosely typed key/value map through the companion
 * `parse`. Plain fields are read with `MapUtil`, and the literal text "null" becomes an empty
 * string. Several fields come as JSON object strings carrying "id" and "name", which are split
 * into an id field and a label field. Area and category names are filled from local SQLite
 * lookups, and missing coordinates fall back to the application's current location.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.MyApplication
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**简历
 */

class ResumeBean : Serializable {

    var id: Int = 0
    var member_id: Int = 0
    var name: String = ""
    var sex: Int = 0
    var birthday: String = ""
    var job_year: String = ""
    /**
     * Numeric id paired with the `job_year` label. Both come from the same nested JSON object in
     * `parse`.
     */
    var jobYearId: Int = 0
    var home: String = ""
    var mobile: String = ""
    var email: String = ""
    var desc: String = ""
    var create_time: Long = 0
    var zhuan_type: String = ""
    var zhuan_type_id: Int = 0
    var dui_type: String = ""
    var dui_type_id: Int = 0
    var to_area: Int = 0  // 期望工作区域ID
    var toAreaName: String = ""     // 期望工作区域
    /**
     * Label half of the "peo_count" JSON object, and `peoId` is its id half. Both keep their
     * defaults when the key is absent.
     */
    var peo_count: String = ""
    var peoId: Int = 0
    var zu: String = ""
    var id_type: Int = 0
    var educationName: String = ""          // 学历
    var educationId: Int = 0
    var avatar: String = ""        // 头像
    var area: Int = 0   // 区域ID
    var update_time: Long = 0           //最后更新时间
    var cate_id: Int = 0            //分类ID
    var areaName: String = ""          // 所在地区
    var cateName: String = ""      // 简历分类
    var longitude: Double = 0.toDouble()        // 经度
    var latitude: Double = 0.toDouble()         // 纬度
    var wagesName: String = ""
    var wagesId: Int = 0
    var she_type: Int = 0 // 1 兼职 2 全职
    var sheTypeName: String = ""
    /**
     * After `parse` this is never null: it is the map's list, or an empty list when "img_url" is
     * not a list.
     */
    var img_url: List<Map<String, Any>>? = null

    companion object {

        /**
         * Every field keeps its default when its key is missing. Parse errors in the nested JSON
         * fields are printed and skipped, so the result is always a bean and never an exception
         * from those blocks.
         */
        fun parse(map: Map<String, Any>): ResumeBean {
            val resume = ResumeBean()
            resume.id = MapUtil.getInt(map, "id")
            resume.member_id = MapUtil.getInt(map, "member_id")
            resume.name = if (MapUtil.getString(map, "name") == "null") "" else MapUtil.getString(map, "name")
            resume.sex = MapUtil.getInt(map, "sex")
            resume.birthday = if (MapUtil.getString(map, "birthday") == "null") "" else MapUtil.getString(map, "birthday")
            resume.home = MapUtil.getString(map, "home")
            resume.mobile = if (MapUtil.getString(map, "mobile") == "null") "" else MapUtil.getString(map, "mobile")
            resume.email = if (MapUtil.getString(map, "email") == "null") "" else MapUtil.getString(map, "email")
            resume.desc = if (MapUtil.getString(map, "desc") == "null") "" else MapUtil.getString(map, "desc")
            resume.to_area = MapUtil.getInt(map, "to_area")
            // Each nested block has its own try, so a bad "peo_count" does not stop "zhuan_type"
            // or "dui_type" from parsing. Here the name is set before the id is parsed. With a
            // non-numeric id, the name stays set and `peoId` stays 0.
            if (map.containsKey("peo_count")) {
                try {
                    val peoObj = JSONObject(MapUtil.getString(map, "peo_count"))
                    resume.peo_count = peoObj.getString("name")
                    resume.peoId = Integer.parseInt(peoObj.getString("id"))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            if (map.containsKey("zhuan_type")) {
                try {
                    val typeObj = JSONObject(MapUtil.getString(map, "zhuan_type"))
                    // The id is parsed before the name, so a non-numeric id leaves both
                    // `zhuan_type_id` and `zhuan_type` at their defaults.
                    resume.zhuan_type_id = Integer.parseInt(typeObj.getString("id"))
                    resume.zhuan_type = typeObj.getString("name")
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            if (map.containsKey("dui_type")) {
                try {
                    val typeObj = JSONObject(MapUtil.getString(map, "dui_type"))
                    resume.dui_type = typeObj.getString("name")
                    resume.dui_type_id = Integer.parseInt(typeObj.getString("id"))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            resume.she_type = MapUtil.getInt(map, "she_type") //1-兼职 2-全职
            // The label is set only when the key exists. For example, she_type 2 gives "全职", and
            // any value other than 1 or 2 gives "".
            if (map.containsKey("she_type")) {
                resume.sheTypeName = if (resume.she_type == 1) "兼职" else if (resume.she_type == 2) "全职" else ""
            }

            resume.zu = if (MapUtil.getString(map, "zu") == "null") "" else MapUtil.getString(map, "zu")
            resume.id_type = MapUtil.getInt(map, "id_type")
            // A blank or "null" coordinate is replaced with the location held by `MyApplication`,
            // so the bean always carries some position.
            resume.longitude = if (MapUtil.getString(map, "longitude") != "" && MapUtil.getString(map, "longitude") != "null") MapUtil.getDouble(map, "longitude") else MyApplication.INSTANCE.locationLan
            resume.latitude = if (MapUtil.getString(map, "latitude") != "" && MapUtil.getString(map, "latitude") != "null") MapUtil.getDouble(map, "latitude") else MyApplication.INSTANCE.locationLat

            // Unlike the blocks above, these three share one try. If "job_year" fails, "education"
            // and "wages" are skipped too. For example, {"id":"3","name":"null"} yields job_year
            // "" and jobYearId 3.
            try {
                if (map.containsKey("job_year")) {
                    val typeObj = JSONObject(MapUtil.getString(map, "job_year"))
                    resume.job_year = if (typeObj.getString("name") == "null") "" else typeObj.getString("name")
                    resume.jobYearId = Integer.parseInt(typeObj.getString("id"))

                }
                if (map.containsKey("education")) {
                    val typeObj = JSONObject(MapUtil.getString(map, "education"))
                    resume.educationName = if (typeObj.getString("name") == "null") "" else typeObj.getString("name")
                    resume.educationId = Integer.parseInt(typeObj.getString("id"))
                    Logger.i("Litest", "学历获取到的信息为  $typeObj")
                }

                if (map.containsKey("wages")) {
                    val typeObj = JSONObject(MapUtil.getString(map, "wages"))
                    resume.wagesName = if (typeObj.getString("name") == "null") "" else typeObj.getString("name")
                    resume.wagesId = Integer.parseInt(typeObj.getString("id"))
                    Logger.i("Litest", "薪资要求获取到的信息为  $typeObj")

                }

            } catch (e: NumberFormatException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (map.containsKey("cate_id")) {
                // "cate_id" may be a nested map holding both the id and the name, or a bare id. A
                // bare id is resolved against the local category table under the "简历分类" kind, and
                // only when it is positive.
                val data = MapUtil.get(Any::class.java, map, "cate_id")
                if (data is Map<*, *>) {
                    val cateMap = data as Map<String, Any>
                    resume.cateName = MapUtil.getString(cateMap, "cate_name")
                    resume.cate_id = MapUtil.getInt(cateMap, "cate_id")
                } else {
                    resume.cate_id = MapUtil.getInt(map, "cate_id")
                    if (resume.cate_id > 0) {
                        resume.cateName = SQLiteDBCategoryInfo.getNameById(SQLiteDBHelper.getInstance(), resume.cate_id, "简历分类")
                    }
                }
            }

            val imgJson = MapUtil.get(Any::class.java, map, "img_url")
            if (imgJson is List<*>) {
                resume.img_url = imgJson as List<Map<String, Any>>
            } else {
                resume.img_url = ArrayList<Map<String, Any>>()
            }

            resume.avatar = if (MapUtil.getString(map, "avatar") == "null") "" else MapUtil.getString(map, "avatar")
            resume.area = MapUtil.getInt(map, "area")
            resume.update_time = MapUtil.getLong(map, "update_time")

            // Area names are looked up only for positive ids, so an id of 0 leaves the name empty.
            if (map.containsKey("area") && resume.area > 0) {
                resume.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), resume.area)
            }
            if (map.containsKey("to_area") && resume.to_area > 0) {
                resume.toAreaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), resume.to_area)
            }

            return resume
        }
    }
}
