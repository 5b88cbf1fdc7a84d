/*
 * Builds a ShopBean from one map of shop data by copying plain fields through the MapUtil getters
 * and turning nested lists into child beans or raw map lists. parse is the only entry point. It
 * fills the direct fields and resolves the numeric area to a name through the area table. It then
 * hands the supply list and the comment list to two private helpers, which write into the same
 * bean. Bill entries become MyRecruitBean items and comments become EvaluationBean items, each
 * appended to lists that start empty. parse also changes the caller's map by removing the
 * same-goods entry once it has been read.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper
import com.vallerix.proj.tools.Logger

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class ShopBean : Serializable {

    var id: Int = 0
    var cate_name: String = ""
    var area: Int = 0
    var avatar: String = ""
    var name: String = ""
    var address: String = ""
    /**
     * Filled by parse from the local area table, looked up by area, rather than read from the map.
     */
    var areaName = ""
    var catename: String = ""
    var desc: String = ""
    var create_time: Long = 0
    var is_favorite: Int = 0
    var user_id: Int = 0
    var longitude: Double = 0.toDouble()
    var latitude: Double = 0.toDouble()
    var status: Int = 0

    /**
     * Raw maps taken from same_goods_list and left unparsed; this is the same list object that the
     * map held.
     */
    var goodsMapList: List<Map<String, Any>> = ArrayList()

    var evaList: MutableList<EvaluationBean> = ArrayList()

    var cate_id: Int = 0
    var mobile: String = ""

    var billList: MutableList<MyRecruitBean> = ArrayList()
    /**
     * Raw maps taken from same_supply_list, and only set when that key is present.
     */
    var sameList: List<Map<String, Any>> = ArrayList()

    companion object {

        // Takes a MutableMap because it removes an entry from it before returning.
        fun parse(map: MutableMap<String, Any>): ShopBean {
            Logger.i("Litest", "店铺 " + map.toString())
            Logger.i("Litest", "电话   " + MapUtil.getString(map, "mobile"))
            val sb = ShopBean()
            sb.id = MapUtil.getInt(map, "id")
            sb.area = MapUtil.getInt(map, "area")
            sb.desc = MapUtil.getString(map, "desc")
            sb.avatar = MapUtil.getString(map, "avatar")
            sb.address = MapUtil.getString(map, "address")
            sb.name = MapUtil.getString(map, "name")

            // Uses the area id set a few lines above, so area must be assigned before this lookup;
            // it goes through the shared SQLiteDBHelper instance.
            sb.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), sb.area)

            // Only a value that is a List replaces the empty default; a missing key or any other
            // type leaves goodsMapList empty.
            val obj = MapUtil.get(Any::class.java, map, "same_goods_list")
            if (obj is List<*>) {
                sb.goodsMapList = obj as List<Map<String, Any>>
            }


            if (map.containsKey("same_supply_list"))
                upDateCompanyData(sb, map)

            // Each bill map becomes one MyRecruitBean, in input order; a non-list value or an
            // empty list leaves billList empty.
            val billObj = MapUtil.get(Any::class.java, map, "bill_list")
            if (billObj is List<*>) {
                val bills = billObj as List<Map<String, Any>>
                if (!bills.isEmpty()) {
                    for (m in bills) {
                        sb.billList.add(MyRecruitBean.parse(m))
                    }
                }
            }


            sb.user_id = MapUtil.getInt(map, "user_id")
            sb.is_favorite = MapUtil.getInt(map, "is_favorite")
            sb.mobile = MapUtil.getString(map, "mobile")
            sb.longitude = MapUtil.getDouble(map, "longitude")
            sb.latitude = MapUtil.getDouble(map, "latitude")
            sb.cate_id = MapUtil.getInt(map, "cate_id")
            sb.status = MapUtil.getInt(map, "status")
            sb.create_time = MapUtil.getLong(map, "create_time")


            // catename holds a JSON string: for example {"cate_name":"Food"} gives cate_name Food,
            // and a JSON null comes back from getString as the text null and becomes empty. A
            // malformed string or a missing inner key throws, is printed by the catch, and leaves
            // cate_name empty.
            if (map.containsKey("catename")) {
                val catestr = MapUtil.getString(map, "catename")
                try {
                    val json = JSONObject(catestr)
                    val resultStr = json.getString("cate_name")
                    sb.cate_name = if (resultStr == "null") "" else resultStr
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            upDataCommentList(sb, map)
            // Removes the same-goods entry from the caller's map after it has been stored, so the
            // log line below and any later user of this map no longer see it, while goodsMapList
            // still holds the list.
            map.remove("same_goods_list")
            Logger.i("Litest", "店铺 " + map.toString())
            return sb
        }

        // Called only when same_supply_list is present, and sets sameList only if that value is a
        // List.
        private fun upDateCompanyData(sb: ShopBean, map: MutableMap<String, Any>) {

            Logger.i("Litest", "店铺   供求列表000  " + MapUtil.getString(map, "same_supply_list"))

            val obj = MapUtil.get(Any::class.java, map, "same_supply_list")
            Logger.i("Litest", "店铺   供求列表  " + obj)
            if (obj is List<*>) {
                sb.sameList = obj as List<Map<String, Any>>
            }
        }

        // Turns each comment map into an EvaluationBean, in order; a missing key, a non-list value
        // or an empty list leaves evaList unchanged.
        private fun upDataCommentList(sb: ShopBean, map: MutableMap<String, Any>) {
            if (map.containsKey("comment_list")) {
                val obj = MapUtil.get(Any::class.java, map, "comment_list")

                if (obj is List<*>) {
                    val evas = obj as List<Map<String, Any>>
                    if (!evas.isEmpty()) {
                        for (m in evas) {
                            sb.evaList.add(EvaluationBean.parse(m))
                        }
                    }
                }
            }
        }


    }

}
