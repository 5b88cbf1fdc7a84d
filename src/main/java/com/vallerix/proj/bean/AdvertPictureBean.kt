/*
 * Builds an advert picture entry from a string-keyed map. parse fills its fields by key through
 * MapUtil.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import java.io.Serializable

class AdvertPictureBean : Serializable {
    var id: Int = 0
    var pictureId: Int=0//:轮播图的id
    var sort_order: Int=0 //:图片的顺序
    var img_url: String=""//,:图片的路径
    var link:String=""
    var title: String="" //:标题

    companion object {
        fun parse(map: Map<String,Any>):AdvertPictureBean{
            val bean = AdvertPictureBean()
            // id comes from the item_id key. pictureId is never set by parse and stays 0.
            bean.id = MapUtil.getInt(map, "item_id")
            bean.sort_order = MapUtil.getInt(map, "sort_order")
            bean.img_url= MapUtil.getString(map, "img_url")
            bean.link= MapUtil.getString(map, "link")
            bean.title= MapUtil.getString(map, "title")
            return bean;
        }
    }

}
