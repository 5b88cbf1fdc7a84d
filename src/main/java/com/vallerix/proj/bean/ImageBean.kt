/*
 * Builds a serializable image record tied to a comment from a key-value map; parse reads the image
 * id, comment id and image URL through MapUtil.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.io.Serializable

class ImageBean : Serializable {

    var image_id: Int = 0

    var comment_id: Int = 0
    var image_url: String? = null

    companion object {

        fun parse(map: Map<String, Any>): ImageBean {
            val bean = ImageBean()
            bean.image_id = MapUtil.getInt(map, "image_id")
            bean.comment_id = MapUtil.getInt(map, "comment_id")
            bean.image_url = MapUtil.getString(map, "image_url")
            return bean
        }
    }

}
