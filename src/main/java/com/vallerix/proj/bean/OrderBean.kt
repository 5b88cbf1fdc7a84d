/*
 * Maps one order record from a string-keyed map into a Serializable bean through the companion
 * parse method, which reads each field by key through MapUtil. parse turns text fields equal to
 * the literal "null" into empty strings and converts order_create_time by its digit count. It
 * passes the nested "address" entry to AddressBean.parse. parse sets every field except
 * is_commented, which keeps 0 when its key is absent.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import java.io.Serializable

class OrderBean : Serializable {

    var order_id: Int = 0;//订单编号
    var orderStatus: Int? = 0;//订单状态
    var order_sn: String? = null;
     var img_url: String? = "";
    var order_amount: Double = 0.0
    var product_id: Int = 0;
    var product_name: String? = "";
    var store_id: Int =0;
    var product_spec: String? = "";
    var store_name: String? = "";
    var goods_count: Int? =0 ;//商品数量
    var goods_amount: Double? =0.0//商品总价
    var transportationFee: Double? =0.0//运费
    var pay_time: Long? = 0L;//付款时间
    var order_create_time: Long? =0L //订单生成时间

    var is_commented: Int? = 0   //是否已评论

    var addressBean:AddressBean?=null
    companion object {


        fun parse(map: Map<String, Any>): OrderBean {
            val bean = OrderBean()
            bean.orderStatus = MapUtil.getInt(map, "order_status")
            bean.img_url =
                MapUtil.getString(map, "img_url")
            bean.order_amount = MapUtil.getDouble(map, "order_amount")
            bean.goods_amount = MapUtil.getDouble(map, "goods_amount")
            bean.product_id = MapUtil.getInt(map, "product_id")
            // A result equal to the text "null" becomes an empty string, and any other result,
            // null included, is stored as returned. product_spec and order_sn follow the same
            // rule.
            bean.product_name =
                if (MapUtil.getString(map, "product_name") == "null") "" else MapUtil.getString(
                    map,
                    "product_name"
                );
            bean.product_spec =
                if (MapUtil.getString(map, "product_spec") == "null") "" else MapUtil.getString(
                    map,
                    "product_spec"
                );
            bean.store_id = MapUtil.getInt(map, "store_id")
            bean.order_id = MapUtil.getInt(map, "order_id")
            // Both "" and "null" give an empty string, and any other value is stored as returned.
            bean.store_name =
                if (MapUtil.getString(map, "store_name")=="" ||MapUtil.getString(map, "store_name") == "null") "" else MapUtil.getString(
                    map,
                    "store_name"
                );
            bean.goods_count = MapUtil.getInt(map, "goods_count")
            // The check counts the digits of the value as text. Fewer than 13 digits means the
            // value is multiplied by 1000, so 1600000000 becomes 1600000000000. A 13-digit value
            // such as 1600000000000 is kept unchanged.
            bean.order_create_time =
                if (("" + MapUtil.getLong(map, "order_create_time").toString()).length < 13) {
                    MapUtil.getLong(map, "order_create_time") * 1000;
                } else {
                    MapUtil.getLong(map, "order_create_time")
                }

            // The shipping fee is read from the you_fee key, not from a key named after the field.
            bean.transportationFee =
                MapUtil.getDouble(map, "you_fee")
            bean.order_sn =
                if (MapUtil.getString(map, "order_sn") == "null") "" else MapUtil.getString(
                    map,
                    "order_sn"
                );
            bean.pay_time =
                MapUtil.getLong(map, "pay_time")
            bean.pay_time =
                if (("" + bean.pay_time).length < 10) {
                    bean.pay_time
                } else {
                    bean.pay_time!! * 1000;
                }
            // The containsKey guard means that a missing key leaves the default 0 instead of
            // assigning a value read through MapUtil.getInt.
            if(map.containsKey("is_commented")){
                bean.is_commented = MapUtil.getInt(map, "is_commented")
            }

            // If "address" holds a Map, it is cast unchecked to Map<String, Any>. Any other value
            // becomes an empty HashMap, so AddressBean.parse runs for every order.
            val addMap = MapUtil.get(Any::class.java, map, "address")
            val addressBean = if (addMap is Map<*, *>) addMap as Map<String, Any> else HashMap()
            bean.addressBean= AddressBean.parse(addressBean)

            return bean
        }

    }

}
