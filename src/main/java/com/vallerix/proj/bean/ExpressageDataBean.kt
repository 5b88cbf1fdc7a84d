/*
 * Holds one logistics trace entry, with context and time kept as the strings the map supplies;
 * parse logs the raw map under the "Litest" tag before copying both fields.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tools.Logger

import java.io.Serializable

class ExpressageDataBean : Serializable {
	//物流数据内容
	var context: String? = null
	//时间
	var time: String? = null

	companion object {

		fun parse(map: Map<String, Any>): ExpressageDataBean {
			Logger.i("Litest", "快递数据为  " + map.toString())
			val expressageDataBean = ExpressageDataBean()
			expressageDataBean.context = MapUtil.getString(map, "context")
			expressageDataBean.time = MapUtil.getString(map, "time")
			return expressageDataBean
		}
	}

}
