/*
 * GoodsBean holds one goods record built from a decoded key/value map. The companion parse copies
 * the scalar fields through MapUtil. When the longitude or latitude text is empty or "null", it
 * uses the application's stored location instead. It then appends nested entries to the list
 * fields, which start as empty ArrayLists. Last, it looks up the area and category names in the
 * local SQLite tables, so those tables must be reachable through SQLiteDBHelper.getInstance() when
 * parse runs.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.MyApplication
import com.vallerix.proj.data.SQLiteDBAreaInfo
import com.vallerix.proj.data.SQLiteDBCategoryInfo
import com.vallerix.proj.data.SQLiteDBHelper
import java.io.Serializable

/**
 * Because the class implements Serializable, standard Java serialization also needs every
 * non-transient field type to be serializable, including ShopBean and the element beans in the
 * lists, or it fails with NotSerializableException.
 */
class GoodsBean : Serializable {

    var img_url: String = ""
    var area_id: Int = 0
    var cate_id: Int = 0
    var goods_names: String = ""
    var goods_id: Int = 0
    var goods_name: String = ""
    var update_time: Long = 0
    var price: Double = 0.toDouble()
    var areaName: String = ""
    var cateName: String = ""
    var longitude: Double = 0.toDouble()
    var latitude: Double = 0.toDouble()
    /**
     * Replaced only by a non-empty same_goods_list entry in parse; otherwise it stays the initial
     * empty ArrayList.
     */
    var goodSameMapList: List<Map<String, Any>>? = ArrayList()
    internal var evaList: MutableList<EvaluationBean>? = ArrayList()
    internal var picList: MutableList<GoodsImageBean>? = ArrayList()
    /**
     * The return type is nullable, but this getter never returns null: it returns the list or
     * throws NullPointerException. The setter accepts only non-null lists, so the field can become
     * null only through direct internal assignment. The same holds for the pic, spec and size
     * getters below.
     */
    fun getEvaList(): MutableList<EvaluationBean>? {
        return evaList ?: throw NullPointerException()
    }

    fun setEvaList(evaList: MutableList<EvaluationBean>) {
        this.evaList = evaList
    }

    fun getPicList(): MutableList<GoodsImageBean>? {
        return picList ?: throw NullPointerException()
    }

    fun setPicList(picList: MutableList<GoodsImageBean>) {
        this.picList = picList
    }


    /**
     * parse fills this from the "spec" entry, one GoodsSpecBean per element, in element order.
     */
    internal var specList: MutableList<GoodsSpecBean>? = ArrayList()

    fun getSpecList(): MutableList<GoodsSpecBean>? {
        return specList ?: throw NullPointerException()
    }

    fun setSpecList(specList: MutableList<GoodsSpecBean>) {
        this.specList = specList
    }

    /**
     * parse fills this from the "size" entry, one GoodsSizeBean per element, in element order.
     */
    internal var sizeList: MutableList<GoodsSizeBean>? = ArrayList()

    fun getSizeList(): MutableList<GoodsSizeBean>? {
        return sizeList ?: throw NullPointerException()
    }

    fun setSizeList(sizeList: MutableList<GoodsSizeBean>) {
        this.sizeList = sizeList
    }

    /**
     * Starts as a fresh ShopBean; parse swaps it out only when partner_detail holds a map.
     */
    var shopBean: ShopBean = ShopBean()
    var is_favorite: Int = 0
    var description: String = ""
    var store_id: Int = 0
    var canshu: String = ""
    var cate_path_1: Int = 0
    var cate_path_4: Int = 0
    var recommended: Int = 0
    var cate_path_2: Int = 0
    var cate_path_3: Int = 0
    var brand_name: String = ""
    var stock: Int = 0
    var sales: Int = 0
    var is_spec: Int = 0
    var store_name: String = ""
    var size_value: String = ""
    var is_sale: Int = 0
    var brand_id: Int = 0
    var size_id: Int = 0
    var views: Int = 0
    var is_hide: Int = 0
    var create_time: Long = 0
    var sort_order: Int = 0
    var collects: Int = 0
    var comments: Int = 0
    var shop_address: String = ""
    var shop_name: String = ""
    var shop_phone: String = ""
    /**
     * Interpolates the nested lists and shopBean as well, so the output grows with their contents
     * and depends on their own toString.
     */
    override fun toString(): String {
        return "GoodsBean(img_url='$img_url', area_id=$area_id, cate_id=$cate_id, goods_names='$goods_names', goods_id=$goods_id, goods_name='$goods_name', update_time=$update_time, price=$price, areaName='$areaName', cateName='$cateName', longitude=$longitude, latitude=$latitude, goodSameMapList=$goodSameMapList, evaList=$evaList, picList=$picList, specList=$specList, sizeList=$sizeList, shopBean=$shopBean, is_favorite=$is_favorite, description='$description', store_id=$store_id, canshu='$canshu', cate_path_1=$cate_path_1, cate_path_4=$cate_path_4, recommended=$recommended, cate_path_2=$cate_path_2, cate_path_3=$cate_path_3, brand_name='$brand_name', stock=$stock, sales=$sales, is_spec=$is_spec, store_name='$store_name', size_value='$size_value', is_sale=$is_sale, brand_id=$brand_id, size_id=$size_id, views=$views, is_hide=$is_hide, create_time=$create_time, sort_order=$sort_order, collects=$collects, comments=$comments, shop_address='$shop_address', shop_name='$shop_name', shop_phone='$shop_phone')"
    }

    companion object {
        /**
         * Fields whose key is absent keep whatever MapUtil returns for them. The list fields are
         * appended to rather than replaced, and each call works on a new GoodsBean, so repeated
         * calls never share lists.
         */
        fun parse(map: Map<String, Any>): GoodsBean {
            val goods = GoodsBean()
            goods.goods_id = MapUtil.getInt(map, "goods_id")
            goods.area_id = MapUtil.getInt(map, "area_id")
            goods.img_url = MapUtil.getString(map, "img_url")
            goods.canshu = MapUtil.getString(map, "canshu")
            goods.cate_path_1 = MapUtil.getInt(map, "cate_path_1")
            goods.cate_path_4 = MapUtil.getInt(map, "cate_path_4")
            goods.goods_name = MapUtil.getString(map, "goods_name")
            goods.recommended = MapUtil.getInt(map, "recommended")
            goods.cate_path_2 = MapUtil.getInt(map, "cate_path_2")
            goods.cate_path_3 = MapUtil.getInt(map, "cate_path_3")
            goods.brand_name = MapUtil.getString(map, "brand_name")
            goods.stock = MapUtil.getInt(map, "stock")
            goods.description = MapUtil.getString(map, "description")
            goods.sales = MapUtil.getInt(map, "sales")
            goods.is_spec = MapUtil.getInt(map, "is_spec")
            goods.store_name = MapUtil.getString(map, "store_name")
            goods.size_value = MapUtil.getString(map, "size_value")
            goods.is_sale = MapUtil.getInt(map, "is_sale")
            goods.brand_id = MapUtil.getInt(map, "brand_id")
            goods.cate_id = MapUtil.getInt(map, "cate_id")
            goods.store_id = MapUtil.getInt(map, "store_id")
            goods.size_id = MapUtil.getInt(map, "size_id")
            goods.price = MapUtil.getDouble(map, "price")
            goods.is_favorite = MapUtil.getInt(map, "is_favorite")
            goods.update_time = MapUtil.getLong(map, "update_time")
            goods.views = MapUtil.getInt(map, "views")
            goods.is_hide = MapUtil.getInt(map, "is_hide")
            goods.create_time = MapUtil.getLong(map, "create_time")
            goods.goods_names = MapUtil.getString(map, "goods_names")
            goods.sort_order = MapUtil.getInt(map, "sort_order")
            goods.collects = MapUtil.getInt(map, "collects")
            goods.shop_address = MapUtil.getString(map, "shop_address")
            goods.shop_name = MapUtil.getString(map, "shop_name")
            goods.shop_phone = MapUtil.getString(map, "shop_phone")
            // The raw value is read as text first. For example, "" or "null" makes the field take
            // MyApplication.INSTANCE.locationLan, while "113.2" is converted by MapUtil.getDouble.
            goods.longitude = if (MapUtil.getString(map, "longitude") != "" && MapUtil.getString(map, "longitude") != "null")
                MapUtil.getDouble(map, "longitude")
            else
                MyApplication.INSTANCE.locationLan
            // Same rule as longitude, with locationLat as the fallback.
            goods.latitude = if (MapUtil.getString(map, "latitude") != "" && MapUtil.getString(map, "latitude") != "null")
                MapUtil.getDouble(
                    map,
                    "latitude"
                )
            else
                MyApplication.INSTANCE.locationLat
            //解析评论信息集合
            if (map.containsKey("comment_list")) {
                // The value is fetched untyped. Only a List is walked; any other type, including a
                // missing value, leaves evaList empty without an error.
                val obj = MapUtil.get(Object::class.java, map, "comment_list")
                if (obj is List<*>) {
                    for (strMap in obj) {
                        // Each element must be a non-null Map, and EvaluationBean.parse must
                        // return non-null. A null element or a null result throws
                        // NullPointerException, and a non-map element throws ClassCastException,
                        // which aborts the whole parse.
                        goods.getEvaList()!!.add(EvaluationBean.parse(strMap!! as Map<String, Any>)!!)
                    }
                }
            }
            // Same untyped-list pattern as comment_list, though here a null element is not
            // asserted before the cast.
            if (map.containsKey("spec")) {
                val obj = MapUtil.get(Object::class.java, map, "spec")
                if (obj is List<*>) {
                    for (strMap in obj) {
                        goods.getSpecList()!!.add(GoodsSpecBean.parse(strMap as Map<String, Any>))
                    }
                }
            }
            if (map.containsKey("size")) {
                val obj = MapUtil.get(Object::class.java, map, "size")
                if (obj is List<*>) {
                    for (strMap in obj) {
                        goods.getSizeList()!!.add(GoodsSizeBean.parse(strMap as Map<String, Any>))
                    }
                }
            }
            // Only a map value is used; anything else keeps the default ShopBean.
            if (map.containsKey("partner_detail")) {
                val obj = MapUtil.get(Object::class.java, map, "partner_detail")
                if (obj is Map<*, *>) {
                    goods.shopBean = ShopBean.parse(obj as MutableMap<String, Any>)
                }
            }
            // The key is matched exactly as written, so the source data must use this spelling for
            // pictures to load.
            if (map.containsKey("imgaes_url")) {
                val obj = MapUtil.get(Object::class.java, map, "imgaes_url")
                if (obj is List<*>) {
                    for (strMap in obj) {
                        goods.getPicList()!!.add(GoodsImageBean.parse(strMap as Map<String, Any>))
                    }
                }
            }
            if (map.containsKey("same_goods_list")) {
                val obj = MapUtil.get(Object::class.java, map, "same_goods_list")
                if (obj is List<*>) {
                    // The same list object from the map is stored, not a copy, so later changes to
                    // the map's list show up here.
                    val list = obj as MutableList<Map<String, Any>>?
                    if (list != null && list.size != 0) {
                        goods.goodSameMapList = list
                    }
                }
            }

            goods.comments = MapUtil.getInt(map, "comments")

            //区域信息
            if (map.containsKey("area_id") && goods.area_id != 0) {
                goods.areaName = SQLiteDBAreaInfo.getAreaName(SQLiteDBHelper.getInstance(), goods.area_id)
            } else if (map.containsKey("areaname")) {
                val areaname = MapUtil.getString(map, "areaname")
                goods.areaName = areaname
            }
            // No fallback exists here: with cate_id 0 or absent, cateName stays "". The fixed text
            // argument is passed unchanged to the category lookup.
            if (map.containsKey("cate_id") && goods.cate_id != 0) {
                goods.cateName =
                    SQLiteDBCategoryInfo.getCateName(SQLiteDBHelper.getInstance(), goods.cate_id, "商品分类")
            }


            // The returned bean is fully built; callers don't need any further setup call.
            return goods
        }
    }
}
