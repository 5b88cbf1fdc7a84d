/*
 * Turns dictionary data into DictBean items: parse reads one flat entry, while parseList expands
 * an entry's "valuetext" children and stamps each child with the enclosing entry's id and title.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tools.Logger

class DictBean {
    var id: Int = 0

    var name: String? = null
    var parentId: Int = 0
    var status: Int = 0
    var title: String? = null

    override fun toString(): String {
        return "DictBean [id=$id, name=$name, parentId=$parentId, status=$status, title=$title]"
    }

    companion object {

        /**
         * Only id and name are read here, so parentId, status and title keep their defaults of 0
         * and null.
         */
        fun parse(map: Map<String, Any>): DictBean {
            val bean = DictBean()
            bean.id = MapUtil.getInt(map, "id")
            bean.name = MapUtil.getString(map, "name")
            return bean
        }

        fun parseList(map: Map<String, Any>): List<DictBean> {
            Logger.i("Litest", "字典  " + map.toString())


            val result = ArrayList<DictBean>()
            val obj = MapUtil.get(Any::class.java, map, "valuetext")
            // The cast is unchecked, so a "valuetext" value that is not a list throws here; an
            // empty list yields an empty result.
            val mlist = obj as List<Map<String, Any>>
            if (mlist.isNotEmpty()) {
                for (m in mlist) {
                    val bean = DictBean()
                    bean.id = MapUtil.getInt(m, "id")
                    bean.name = MapUtil.getString(m, "name")

                    // parent id and title come from the enclosing dictionary entry
                    bean.parentId = MapUtil.getInt(map, "id")
                    bean.title = MapUtil.getString(map, "title")

                    result.add(bean)
                }
            }
            return result
        }
    }

}
