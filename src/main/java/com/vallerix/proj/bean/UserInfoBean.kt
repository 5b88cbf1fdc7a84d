/*
 * Builds a UserInfoBean from a user map and also writes the nickname, VIP flag, last_vip value and
 * store id through SharedPreFerencesTools. Because of these writes, every call overwrites the
 * stored values with those of the map being parsed, whichever user it describes. All fields are
 * read first, and the storage writes come last, so the stored values match the returned bean.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import com.vallerix.proj.tools.SharedPreFerencesTools

import java.io.Serializable

class UserInfoBean : Serializable {
    var nickname: String? = null
    var avatar: String? = null
    var sex: Int = 0
    var birthday: String? = null
    var mobile: String? = null
    var count: Int = 0
    var status: Int = 0
    var create_time: Long = 0
    var last_time: Long = 0
    var last_vip: Int = 0
    var id: Int = 0
    var idtype: Int = 0
    var no_readcount: Int = 0
    var from_spreader: Int = 0
    var count1: Int = 0
    var count3: Int = 0
    var count4: Int = 0
    var count5: Int = 0
    var is_vip: Int = 0
    var is_partner: Int = 0
    var store_id: Int = 0


    companion object {
        fun parse(map: Map<String, Any?>): UserInfoBean {
            val userInfoBean = UserInfoBean()
            // The literal text null becomes an empty nickname and any other value is kept, so the
            // user name written below is never the word null.
            userInfoBean.nickname = if (MapUtil.getString(map, "nickname") == "null") "" else MapUtil.getString(map, "nickname")
            userInfoBean.avatar = MapUtil.getString(map, "avatar")
            userInfoBean.sex = MapUtil.getInt(map, "sex")
            userInfoBean.birthday = MapUtil.getString(map, "birthday")
            userInfoBean.mobile = MapUtil.getString(map, "mobile")
            userInfoBean.count = MapUtil.getInt(map, "count")
            userInfoBean.status = MapUtil.getInt(map, "status")
            userInfoBean.create_time = MapUtil.getLong(map, "create_time")
            userInfoBean.last_time = MapUtil.getLong(map, "last_time")
            userInfoBean.last_vip = MapUtil.getInt(map, "last_vip")
            userInfoBean.id = MapUtil.getInt(map, "id")
            userInfoBean.idtype = MapUtil.getInt(map, "idtype")
            userInfoBean.no_readcount = MapUtil.getInt(map, "no_readcount")
            userInfoBean.from_spreader = MapUtil.getInt(map, "from_spreader")

            userInfoBean.count1 = MapUtil.getInt(map, "count1")
            userInfoBean.count3 = MapUtil.getInt(map, "count3")
            userInfoBean.count4 = MapUtil.getInt(map, "count4")
            userInfoBean.count5 = MapUtil.getInt(map, "count5")
            userInfoBean.is_vip = MapUtil.getInt(map, "is_vip")
            userInfoBean.is_partner = MapUtil.getInt(map, "is_partner")
            userInfoBean.store_id = MapUtil.getInt(map, "store_id")

            // Side effects of parsing: these four calls replace the stored values on each parse,
            // and last_vip is passed to setRemainQueryVip.
            SharedPreFerencesTools.setUserName(userInfoBean.nickname)
            SharedPreFerencesTools.setIsVip(userInfoBean.is_vip)
            SharedPreFerencesTools.setRemainQueryVip(userInfoBean.last_vip)
            // Stores the parsed store_id field as the store id.
            SharedPreFerencesTools.setStoreId(userInfoBean.store_id)
            return userInfoBean
        }
    }
}
