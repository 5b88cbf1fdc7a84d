/*
 * Builds a serializable goods spec record from a key-value map; parse reads id, goods id,
 * description, price, thumbnail and stock through MapUtil.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil

import java.io.Serializable

class GoodsSpecBean : Serializable {

    var desc: String? = null

    var goods_id: Int = 0

    var id: Int = 0

    var price: Double = 0.toDouble()

    /**
     * Stock is kept as text because parse reads it with getString, not as a number.
     */
    var stock: String? = null

    var thumb: String? = null

    /**
     * Starts at 2 for a bean built directly, but every bean from parse gets 3 instead.
     */
    var goodsNumber = 2

    var isSeclect: Boolean? = false

    companion object {
        fun parse(map: Map<String, Any>): GoodsSpecBean {
            val bean = GoodsSpecBean()
            bean.id = MapUtil.getInt(map, "id")
            bean.goods_id = MapUtil.getInt(map, "goods_id")
            bean.desc = MapUtil.getString(map, "desc")
            bean.price = MapUtil.getDouble(map, "price")
            bean.thumb = MapUtil.getString(map, "thumb")
            bean.stock = MapUtil.getString(map, "stock")
            bean.goodsNumber = 3
            return bean
        }
    }
}
