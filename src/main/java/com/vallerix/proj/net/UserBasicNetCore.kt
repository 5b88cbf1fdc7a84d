/*
 * Sends the area and login requests through a shared OkHttpManager and reports the results to the
 * given core objects. Each request posts the core's map and handles the reply in an anonymous
 * OkHttp callback. The area reply becomes a list of AreaBean built with the shared jsonEntity
 * parser. The login reply is not returned as data. Its fields are written to
 * SharedPreFerencesTools, and the core gets only the server's code and message.
 */
package com.vallerix.proj.net

import com.sv.gzaccess.access.parser.JSONEntityParser
import com.vallerix.proj.NetConfig
import com.vallerix.proj.bean.AreaBean
import com.vallerix.proj.bean.ResultBean
import com.vallerix.proj.bean.UserInfoBean
import com.vallerix.proj.bll.core.AreaCore
import com.vallerix.proj.bll.core.LoginCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools
import com.vallerix.proj.tools.SharedPreFerencesTools
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object UserBasicNetCore {
    val TAG = "Litest_Login"
    private val manager = OkHttpManager.getInstance()
    /**
     * Shared with AreaCallback. It stays null until Area has run at least once.
     */
    internal var jsonEntity: JSONEntityParser? = null


    fun  Area(core: AreaCore){
        // Each call replaces the parser, including the one AreaCallback reads.
        jsonEntity=JSONEntityParser()
        // The reply arrives on an OkHttp callback, so the core's methods are called from that
        // thread.
        manager.postKeyValuePaires(NetConfig.areaUrl, core.map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                core.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful){
                    val getData = response.body()!!.string()

                    Logger.e("Litest", "获取到地区  " + getData)
                    var json: JSONObject? = null
                    try {
                        json = JSONObject(getData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Unlike AreaCallback, a JSON parse failure is reported as an error
                        // wrapped in IOException.
                        core.onError(IOException(e))
                        return
                    }
                    val bean = ResultBean.parse(json!!)

                    val list = ArrayList<AreaBean>()
                    if (bean.data is JSONArray) {
                        val array = bean.data as JSONArray
                        if (array.length() != 0) {
                            var i = 0
                            while (i < array.length()) {
                                try {
                                    // An element that throws JSONException is skipped, so the list
                                    // can be shorter than the array.
                                    list.add(AreaBean.parse(jsonEntity!!.json2Map(array.getJSONObject(i))))
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                                i++
                            }
                        }
                    }
                    core.onFinish(bean.code, bean.message,list)
                }else{
                    response.close()
                    // HTTP failure yields an empty list here, where AreaCallback passes null.
                    core.onFinish(-1,"获取数据失败", ArrayList<AreaBean>())
                    Logger.e("Litest", "获取地区失败  ")
                }
            }
        })
    }

    fun Login(loginCore: LoginCore) {
        // Writes into the caller's map. Repeated logins overwrite the same checkInfo key.
        loginCore.map["checkInfo"] = PublicTools.getChecKInfo("login")
        manager.postKeyValuePaires(NetConfig.loginUrl, loginCore.map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                loginCore.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read before the status is checked, which closes it on both branches.
                var getData = response.body()!!.string()

                Logger.e(TAG, "登录返回 code: ${response.code()}")
                if (response.isSuccessful){
                    var json: JSONObject? = null
                    try {
                        json = JSONObject(getData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        loginCore.onError(IOException(e))
                        return
                    }
                    Logger.e(TAG, "登录 数据已解析")
                    val bean = ResultBean.parse(json!!)
                    // Only an object payload updates stored user data. Otherwise onFinish still
                    // runs with the server's code.
                    if (bean.data is JSONObject) {
                        val `object` = bean.data as JSONObject
                        if (`object`.has("id")) {
                            SharedPreFerencesTools.setUserId(`object`.getInt("id"))
                        }
                        if (`object`.has("mobile")) {
                            SharedPreFerencesTools.setPhoneNo(`object`.getString("mobile"))
                            SharedPreFerencesTools.setAccount(`object`.getString("mobile"))
                        }
                        // The password comes from the request map, not the response.
                        if (loginCore.map.containsKey("password")) {
                            val p = loginCore.map["password"].toString()
                            SharedPreFerencesTools.setPass(p)
                        }
                        if (`object`.has("avatar")) {
                            SharedPreFerencesTools.setUserPhotoPath(`object`.getString("avatar"))
                        } else {
                            SharedPreFerencesTools.setUserPhotoPath("")
                        }
                        if (`object`.has("nickname")) {
                            val ss = `object`.get("nickname")
                            // Both JSON null and the literal text "null" become an empty name. Any
                            // other value is cast to String.
                            var str = if (ss == "null" || ss == JSONObject.NULL) "" else ss as String
                            SharedPreFerencesTools.setUserName(str)
                        } else {
                            SharedPreFerencesTools.setUserName("")
                        }
                        // getString returns a number's text, so idtype 2 gives "2" and is stored
                        // as 2. A missing idtype or one equal to "null" stores 0.
                        if (`object`.has("idtype") && !`object`.getString("idtype").equals("null")) {
                            SharedPreFerencesTools.setMemberType(`object`.getInt("idtype"))
                        } else {
                            SharedPreFerencesTools.setMemberType(0)
                        }
                    }

                    // The UserInfoBean is freshly constructed, not filled from the reply. Callers
                    // read the user fields from SharedPreFerencesTools.
                    loginCore.onFinish(bean.code, bean.message, UserInfoBean())

                }else{
                    // Any non-success status maps to -2 with a fixed message, and the body read
                    // above is ignored.
                    loginCore.onFinish(-2, "登陆失败，请稍后重试", UserInfoBean())
                }

            }

        })
    }
}
