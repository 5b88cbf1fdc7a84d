/*
 * Builds a serializable supply/demand record from a string-keyed map. The companion parse reads
 * each key through MapUtil and turns the literal text "null" into an empty string for most text
 * fields. It fills category and area names from the SQLite helpers and falls back to the app's
 * current location for missing coordinates. Nested fields that arrive as JSON text are parsed each
 * in its own try block, so a JSONException in one still lets the later ones run.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.MyApplication
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.view.MapViewUtils
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fields that parse guards with containsKey keep the defaults declared below when their key is
 * absent from the map.
 */
class MyDemandBean : Serializable {

    companion object {
        /**
         * Only fills fields in place on a fresh bean; the map is logged in full at info level
         * before any reading starts.
         */
        fun parse(map: Map<String, Any>): MyDemandBean {
            Logger.i("Litest", "供求解析    " + map.toString())
            val bean = MyDemandBean()
            bean.id = MapUtil.getInt(map, "id")
            // Only the exact text "null" is cleared, so a title of "null" becomes "", while any
            // other text, including blanks, is kept as given.
            bean.title = if (MapUtil.getString(map, "title") == "null") "" else MapUtil.getString(map, "title")
            bean.fu_title = if (MapUtil.getString(map, "fu_title") == "null") "" else MapUtil.getString(map, "fu_title")
            // Timestamps with fewer than 13 digits are in seconds and get converted to milliseconds
            bean.update_time = if (("" + MapUtil.getLong(map, "update_time").toString()).length < 13) MapUtil.getLong(map, "update_time") * 1000 else MapUtil.getLong(map, "update_time")
            bean.hits = MapUtil.getString(map, "hits")
            bean.total_tie = if (MapUtil.getString(map, "total_tie") == "null") "" else MapUtil.getString(map, "total_tie")
            bean.total_hits = if (MapUtil.getString(map, "total_hits") == "null") "" else MapUtil.getString(map, "total_hits")
            // Rechecks update_time after the first conversion: a 10-digit seconds value such as
            // 1600000000 already became 1600000000000, whose 13 digits leave it unchanged here.
            bean.update_time = if (("" + bean.update_time.toString()).length < 13) bean.update_time * 1000 else bean.update_time
            bean.partner_id = MapUtil.getInt(map, "partner_id")
            // Overwritten at the second desc read further down, where "null" is also mapped to "".
            bean.desc = MapUtil.getString(map, "desc")
            bean.is_partner = MapUtil.getInt(map, "is_partner")
            bean.is_true = MapUtil.getInt(map, "is_true")
            // Holds the plain integer reading until the count block near the end, which replaces
            // it when the same key parses as JSON text.
            bean.count = MapUtil.getInt(map, "count")
            bean.price = MapUtil.getString(map, "price")
            bean.create_time = if (("" + MapUtil.getLong(map, "create_time").toString()).length < 13) MapUtil.getLong(map, "create_time") * 1000 else MapUtil.getLong(map, "create_time")
            bean.mobile = if (MapUtil.getString(map, "mobile") == "null") "" else MapUtil.getString(map, "mobile")
            bean.is_favorite = MapUtil.getInt(map, "is_favorite")
            bean.company_name = MapUtil.getString(map, "company_name")
            bean.desc = if (MapUtil.getString(map, "desc") == "null") "" else MapUtil.getString(map, "desc")
            bean.name = if (MapUtil.getString(map, "name") == "null") "" else MapUtil.getString(map, "name")
            // An empty or "null" longitude takes the app's current longitude (locationLan), so the
            // distance step below measures from the app location to itself.
            bean.longitude = if (MapUtil.getString(map, "longitude") == "" || MapUtil.getString(map, "longitude") == "null") MyApplication.INSTANCE.locationLan else MapUtil.getDouble(map, "longitude")
            bean.latitude = if (MapUtil.getString(map, "latitude") == "" || MapUtil.getString(map, "latitude") == "null") MyApplication.INSTANCE.locationLat else MapUtil.getDouble(map, "latitude")
            bean.avatar = if (MapUtil.getString(map, "avatar") == "null") "" else MapUtil.getString(map, "avatar")
            bean.nickname = if (MapUtil.getString(map, "nickname") == "null") "" else MapUtil.getString(map, "nickname")
            // Read early but only used after address. A list goes to img_url, and anything else is
            // stored as text in photoImg.
            val lObj = MapUtil.get(Any::class.java, map, "img_url")
            bean.contact = if (MapUtil.getString(map, "contact") == "null") "" else MapUtil.getString(map, "contact")

            bean.intro = (if (MapUtil.getString(map, "intro") == "null") "" else MapUtil.getString(map, "intro"))!!
            bean.address = if (MapUtil.getString(map, "address") == "null") "" else MapUtil.getString(map, "address")
            if(lObj is List<*>)
            { bean.img_url = lObj as List<Map<String, Any>>
            }else{
                // A null value gives "" rather than the text "null".
                bean.photoImg = lObj?.toString() ?: ""
            }
            // cate_id may be a bare Int, whose name is looked up under the "供求分类" category unless
            // it is 0. It may also be a nested map that carries its own cate_id and cate_name. Any
            // other type, such as a String, leaves both fields at their defaults.
            if (map.containsKey("cate_id")) {
                val obj: Any? = MapUtil.get(Any::class.java, map, "cate_id")
                if (obj is Int) {
                    bean.cateId = obj
                    if (bean.cateId != 0) {
                        bean.cateName =
                            SQLiteDBCategoryInfo.getNameById(SQLiteDBHelper.getInstance(), bean.cateId, "供求分类")
                    }
                } else if (obj is Map<*, *>) {
                    // Unchecked cast, so the nested map's key and value types are not verified
                    // here.
                    val cateMap = obj as Map<String, Any>
                    bean.cateId = MapUtil.getInt(cateMap, "cate_id")
                    bean.cateName = MapUtil.getString(cateMap, "cate_name")
                }
            }
            if (map.containsKey("area")) {
                bean.area = MapUtil.getInt(map, "area")
                // An area of 0 skips the database lookup and leaves areaName empty.
                if (bean.area != 0) {
                    bean.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), bean.area)
                }
            }

            if (map.containsKey("same_supply_list")) {
                val obj = MapUtil.get(Any::class.java, map, "same_supply_list")
                // A non-list value is ignored and sameList stays the empty default.
                if (obj is List<*>) {
                    bean.sameList =obj as List<Map<String, Any>>
                }
            }

            // Runs only when both coordinates are non-zero; the gps2m result is truncated by
            // toInt, so 1234.9 becomes 1234.
            if (bean.latitude != 0.0 && bean.longitude != 0.0) {
                bean.distance =
                    MapViewUtils.gps2m(
                        bean.latitude,
                        bean.longitude,
                        MyApplication.INSTANCE.locationLat,
                        MyApplication.INSTANCE.locationLan
                    ).toInt()
            }
            try {
                if (map.containsKey("wages")) {
                    // Expects wages as JSON object text whose "id" is a numeric string; a
                    // non-numeric id throws NumberFormatException, which these catch blocks do not
                    // handle.
                    var jsonObject = JSONObject(MapUtil.getString(map, "wages"))
                    bean.wagesId = jsonObject.getString("id").toInt()

                    // If "name" is missing, wagesId has already been set while wagesName stays "".
                    bean.wagesName = jsonObject.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                if (map.containsKey("job_year")) {
                    var jsonObject = JSONObject(MapUtil.getString(map, "job_year"))
                    bean.jobYearId = jsonObject.getString("id").toInt()
                    // The display name goes into job_year, while the numeric id goes into
                    // jobYearId.
                    bean.job_year = jsonObject.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                if (map.containsKey("valuetime")) {
                    // Same id/name pattern as wages, stored in valueTimeId and valueTimeName.
                    var jsonObject = JSONObject(MapUtil.getString(map, "valuetime"))
                    bean.valueTimeId = jsonObject.getString("id").toInt()
                    bean.valueTimeName = jsonObject.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The same "count" key is also read as an integer into count; as JSON text its "id"
            // goes to count and its "name" to peopleCount.
            try {
                if (map.containsKey("count")) {
                    var jsonObject = JSONObject(MapUtil.getString(map, "count"))
                    bean.count = jsonObject.getString("id").toInt()
                    bean.peopleCount= jsonObject.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                if (map.containsKey("education")) {
                    // Same id/name pattern, stored in educationId and educationName.
                    var jsonObject = JSONObject(MapUtil.getString(map, "education"))
                    bean.educationId = jsonObject.getString("id").toInt()
                    bean.educationName = jsonObject.getString("name")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                if (map.containsKey("benefit")) {
                    // Expects benefit as JSON array text; an empty array leaves benefitName as "".
                    val jsonArray = JSONArray(MapUtil.getString(map, "benefit"))
                    if (jsonArray.length() != 0) {
                        // Joins every element's name with commas: [{"name":"A"},{"name":"B"}]
                        // yields "A,B". If a later element fails, the names already joined are
                        // kept.
                        for (i in 0..jsonArray.length() - 1) {
                            val bObjec = jsonArray.getJSONObject(i)
                            val benStr = bObjec.getString("name")
                            if(i==0){
                                bean.benefitName = benStr
                            }else{
                                bean.benefitName = bean.benefitName +","+benStr
                            }

                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // A final pass of the same seconds-to-milliseconds check on update_time before the
            // bean is returned.
            bean.update_time = if (("" + bean.update_time.toString()).length < 13) bean.update_time * 1000 else bean.update_time
            return bean
        }
    }

    var id: Int = 0
    var title: String = ""
    var fu_title: String = ""
    var hits: String = ""
    var total_tie: String = ""
    var total_hits: String = ""
    var desc: String = ""
    var cateId: Int = 0
    var cateName: String = ""
    var area: Int = 0
    var areaName: String = ""
    var is_true: Int = 0
    var partner_id: Int = 0
    var gprs: String = ""
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var create_time: Long = 0
    var update_time: Long = 0
    var name: String = ""
    var benefitName: String = ""
    var contact: String = ""
    /**
     * Nullable, unlike the other text fields, though parse always assigns it from the map.
     */
    var address: String? = null
    var photoImg: String = ""
    /**
     * Null unless img_url in the map was a list, in which case photoImg keeps its empty default.
     */
    var img_url: List<Map<String, Any>>? = null
    var price: String = ""
    var wagesName: String = ""
    var wagesId: Int = 0
    var job_year: String = ""
    var jobYearId: Int = 0


    var is_favorite: Int = 0//是否收藏
    var is_partner: Int = 0
    /**
     * Stays 0 when either coordinate is 0.0; otherwise it holds the truncated gps2m result.
     */
    var distance: Int = 0
    var mobile: String = ""
    /**
     * Either the integer read of "count" or, when that key parses as JSON text, its "id".
     */
    var count: Int = 0
    var nickname: String = ""
    var avatar: String = ""
    var company_name: String = ""
    var educationId: Int = 0
    var educationName: String = ""
    var valueTimeId:  Int =0
    var valueTimeName: String = ""

    var sameList: List<Map<String, Any>> = ArrayList()
    var intro: String = ""
    /**
     * Filled only from the "name" of JSON-text count.
     */
    var peopleCount: String = ""

}
