/*
 * Builds a store record from a string-keyed map through MapUtil, then derives distance from the
 * device position held in MyApplication's locationLat and locationLan. Text fields spelled as the
 * literal "null" become empty strings, and absent coordinates borrow that same stored position.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.MyApplication
import com.vallerix.proj.view.MapViewUtils

class CollectionBean {
	var id: Int = 0
	var user_id: Int = 0
	var read_id: Int = 0
	var type: Int = 0
	var time: Long = 0

	/**用户mail或几号门店名称  */
	var title: String? = null

	/**坐标  */
	var gprs: String? = null
	/**门店名  */
	var store_name: String? = null
	/**头像  */
	var avatar: String? = null
	/**门店商品总数  */
	var total_count: Int = 0
	/**门店商品总数  */
	var total_procount: Int = 0
	/**门店课程总数  */
	var total_gqcount: Int = 0

	/**门店分类总数  */
	var total_stcount: Int = 0

	/**门店经度  */
	var longitude: Double = 0.toDouble()
	/**门店纬度  */
	var latitude: Double = 0.toDouble()
	/**经纬度计算量  */
	var distance: Int = 0
	/**平均星级  */
	var average_star: Int = 0
	var areaname: String? = null
	var cate_name: String? = null
	/**副标题  */
	var fu_title: String? = null
	var price: String? = null


	companion object {
		/**
		 * Returns a new bean on each call; distance is never read from the map and is computed
		 * last, from the final coordinates.
		 */
		fun parse(map: Map<String, Any>): CollectionBean {
			val collectionbean = CollectionBean()
			collectionbean.id = MapUtil.getInt(map, "id")
			collectionbean.user_id = MapUtil.getInt(map, "user_id")
			collectionbean.read_id = MapUtil.getInt(map, "read_id")
			collectionbean.type = MapUtil.getInt(map, "type")
			collectionbean.time = MapUtil.getLong(map, "time")
			// Only the exact text "null" is replaced with ""; any other value, including whatever
			// getString gives for a missing key, is kept as returned.
			collectionbean.title = if (MapUtil.getString(map, "title") == "null") "" else MapUtil.getString(map, "title")
			collectionbean.gprs = MapUtil.getString(map, "gprs")
			collectionbean.store_name = MapUtil.getString(map, "store_name")
			collectionbean.avatar = if (MapUtil.getString(map, "avatar") == "null") "" else MapUtil.getString(map, "avatar")
			collectionbean.total_count = MapUtil.getInt(map, "total_count")
			collectionbean.total_gqcount = MapUtil.getInt(map, "total_gqcount")
			collectionbean.total_procount = MapUtil.getInt(map, "total_procount")
			collectionbean.total_stcount = MapUtil.getInt(map, "total_stcount")
			// Empty or "null" coordinate text falls back to the stored device position, so such a
			// record later gets a distance measured between two identical points.
			collectionbean.longitude = if (MapUtil.getString(map, "longitude") == "" || MapUtil.getString(map, "longitude") == "null") MyApplication.locationLan else MapUtil.getDouble(map, "longitude")
			collectionbean.latitude = if (MapUtil.getString(map, "latitude") == "" || MapUtil.getString(map, "latitude") == "null") MyApplication.locationLat else MapUtil.getDouble(map, "latitude")
			collectionbean.average_star = MapUtil.getInt(map, "average_star")
			collectionbean.areaname = MapUtil.getString(map, "areaname")
			collectionbean.cate_name = MapUtil.getString(map, "cate_name")
			collectionbean.fu_title = if (MapUtil.getString(map, "fu_title") == "null") "" else MapUtil.getString(map, "fu_title")
			collectionbean.price = MapUtil.getString(map, "price")
			// The test runs on the values after fallback, so distance stays 0 only if a coordinate
			// is exactly 0.0; toInt truncates gps2m's Double, so 152.9 becomes 152.
			if (collectionbean.latitude != 0.0 && collectionbean.longitude != 0.0)
				collectionbean.distance = MapViewUtils.gps2m(collectionbean.latitude, collectionbean.longitude, MyApplication.locationLat, MyApplication.locationLan).toInt()
			return collectionbean
		}
	}
}
