/*
 * Builds a serializable review record from a string-keyed map. Scalar fields and star ratings are
 * read through MapUtil, the "img_url" list is parsed element by element into ImageBean entries,
 * and add_time is normalised to milliseconds at the end.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.io.Serializable

class EvaluationBean : Serializable {
	var id: Int = 0
	var user_id: Int = 0
	var goods_id: Int = 0
	var desc: String? = null
	var miao_star: Int = 0
	var liu_star: Int = 0
	var fuwu_star: Int = 0
	var add_time: Long = 0
	var user_name: String? = null
	var image_url: String? = null
	var image_id: Int = 0
	/**
	 * Starts as an empty list so parse can append images directly.
	 */
	var imgList: MutableList<ImageBean>? = ArrayList()
	var avatar: String? = null
	var goods_name: String? = null
	var comment_id: Int = 0

	companion object {
		fun parse(map: Map<String, Any>): EvaluationBean {
			val evaluationBean = EvaluationBean()
			evaluationBean.id = MapUtil.getInt(map, "id")
			evaluationBean.user_id = MapUtil.getInt(map, "user_id")
			evaluationBean.goods_id = MapUtil.getInt(map, "goods_id")
			evaluationBean.desc = MapUtil.getString(map, "desc")
			evaluationBean.miao_star = MapUtil.getInt(map, "miao_star")
			evaluationBean.liu_star = MapUtil.getInt(map, "liu_star")
			evaluationBean.fuwu_star = MapUtil.getInt(map, "fuwu_star")
			// Read raw here and rescaled before return: 1500000000 has 10 digits and becomes
			// 1500000000000, a 13-digit value is kept, and 0 stays 0.
			evaluationBean.add_time = MapUtil.getLong(map, "add_time")
			evaluationBean.user_name = MapUtil.getString(map, "user_name")
			val obj = MapUtil.get(Any::class.java, map, "img_url")
			// Any non-list "img_url" value adds no images; inside a list, every element must be a
			// map for ImageBean.parse.
			if (obj is List<*>) {
				val mlist = obj as List<Map<String, Any>>
				var myMap: Map<String, Any>
				var imageBean: ImageBean
				for (i in mlist.indices) {
					myMap = mlist[i]
					imageBean = ImageBean.parse(myMap)
					evaluationBean.imgList!!.add(imageBean)
				}
			}

			evaluationBean.avatar = MapUtil.getString(map, "avatar")
			evaluationBean.goods_name = if (MapUtil.getString(map, "goods_name") == "null") "" else MapUtil.getString(map, "goods_name")
			// timestamps shorter than 13 digits are in seconds; convert to milliseconds
			evaluationBean.add_time = if (("" + evaluationBean.add_time.toString()).length < 13) evaluationBean.add_time * 1000 else evaluationBean.add_time

			return evaluationBean
		}
	}

}
