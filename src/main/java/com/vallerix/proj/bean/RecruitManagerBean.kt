/*
 * Holds one recruitment listing read from a string-keyed map, where parse copies each known key
 * into a fresh instance.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

class RecruitManagerBean {

    //招聘id
    var id: Int = 0
    //招聘所属分类
    var cate_id: Int = 0
    var cate_name: String? = null
    //招聘所属公司id
    var partner_id: String? = null
    //发布人
    var name: String? = null
    var area: String? = null
    //招聘标题
    var title: String? = null
    //最近一次修改的时间
    var update_time: Long = 0

    /**
     * Never changes this object: it builds and returns a new bean, so callers must use the return
     * value. Each map key matches its field name, and each value is read through the MapUtil
     * getter for that field's type.
     */
    fun parse(map: Map<String, Any>): RecruitManagerBean {
        val bean = RecruitManagerBean()
        bean.id = MapUtil.getInt(map, "id")
        bean.cate_id = MapUtil.getInt(map, "cate_id")
        bean.cate_name = MapUtil.getString(map, "cate_name")
        bean.name = MapUtil.getString(map, "name")
        bean.title = MapUtil.getString(map, "title")
        bean.partner_id = MapUtil.getString(map, "partner_id")
        bean.area = MapUtil.getString(map, "area")
        bean.update_time = MapUtil.getLong(map, "update_time")
        return bean
    }

}
