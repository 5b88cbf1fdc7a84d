/*
 * Holds a logistics tracking result parsed from a string-keyed map: a success flag, status,
 * carrier details and a list of tracking entries. The companion parse copies the scalar fields by
 * key through MapUtil. It converts each map in the "data" list with ExpressageDataBean.parse and
 * appends the results to data in list order. It relies on data's getter to create the list before
 * it adds anything.
 */
package com.vallerix.proj.bean

import com.sv.gzaccess.utils.MapUtil
import java.io.Serializable

class PostEntity: Serializable {

    var success:Boolean=false//返回结果是否成功true or false
    var time:String?=null//物流更新时间
    var company:String?=null//物流公司名称
    var url:String?=null//物流公司某个单号的网页地址
    var reason:String?=null
    /**
     * The getter replaces a null backing field with a new ArrayList and returns that list. Reads
     * therefore never return null, even after data is set to null.
     */
    var data:MutableList<ExpressageDataBean>?=null
        get() {
            if(field==null){
                field=ArrayList()
            }
            return field
        }
    var phone:String?=null//物流客服电话
    var status:Int=0//物流状态

    var companytype:String?=null//物流公司简称，调用接口时的company值
    var nu:String?=null//调用接口时的nu值
    var ico:String?=null//物流公司logo图片的地址

    companion object{

        fun parse(map:Map<String,Any>):PostEntity{
           val bean=PostEntity()
            // success is true only when the text is exactly "true", so "TRUE" or "1" gives false.
            bean.success =  MapUtil.getString(map,"success")=="true"
            bean.time = MapUtil.getString(map,"time")
            bean.company = MapUtil.getString(map,"company")
            bean.url = MapUtil.getString(map,"url");
            bean.reason = MapUtil.getString(map,"reason");
            bean.status =MapUtil.getInt(map,"status");
            bean.companytype = MapUtil.getString(map,"companytype");
            bean.phone = MapUtil.getString(map,"phone");
            bean.nu = MapUtil.getString(map,"nu");
            bean.ico =  MapUtil.getString(map,"ico");
            val obj=MapUtil.get(Any::class.java, map, "data")
            // When "data" is not a List, or the list is empty, data stays an empty list.
            if(obj is List<*>){
                 val  jsonArr= obj as List<Map<String,Any>>
                if(jsonArr!=null&&jsonArr.size!=0){
                    for (i in 0..jsonArr.size-1){
                        val jsonObj=jsonArr[i]
                        bean.data!!.add(ExpressageDataBean.parse(jsonObj))
                    }

                }
            }

            return bean
        }


    }
}
