/*
 * Maps a string-keyed record into a serializable bean field by field. When the area code is
 * positive, it then resolves the area's display name from the local SQLite area data through
 * SQLiteDBHelper's shared instance.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBHelper

import java.io.Serializable

class DesignerNeedBean : Serializable {
	var id: Int = 0
	var gprs: String? = null
	var img_url: String? = null
	var partner_id: Int = 0
	var title: String? = null
	var desc: String? = null
	var area: Int = 0
	var areaName: String? = null
	var update_time: Long = 0
	var is_partner: Int = 0
	var cate_id: Int = 0
	var is_true: Int = 0

	companion object {
		fun parse(map: Map<String, Any>): DesignerNeedBean {
			val NeedBean = DesignerNeedBean()
			NeedBean.id = MapUtil.getInt(map, "id")
			NeedBean.gprs = MapUtil.getString(map, "gprs")
			NeedBean.img_url = MapUtil.getString(map, "img_url")
			NeedBean.partner_id = MapUtil.getInt(map, "partner_id")
			NeedBean.title = MapUtil.getString(map, "title")
			NeedBean.desc = MapUtil.getString(map, "desc")
			NeedBean.area = MapUtil.getInt(map, "area")
			NeedBean.update_time = MapUtil.getLong(map, "update_time")
			NeedBean.is_partner = MapUtil.getInt(map, "is_partner")
			NeedBean.cate_id = MapUtil.getInt(map, "cate_id")
			NeedBean.is_true = MapUtil.getInt(map, "is_true")
			// Area codes of zero or below skip the lookup and leave areaName null; a positive code
			// costs one SQLiteDBAreaInfo call per parsed record.
			if (NeedBean.area > 0)
				NeedBean.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), NeedBean.area)
			return NeedBean
		}
	}
}
