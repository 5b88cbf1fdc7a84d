/*
 * Sends a form-encoded POST to the message detail URL with the core's parameter map as the body,
 * then reports the outcome back to that same core. run builds the request and starts DataAccess.
 * The inner listener relays start and error callbacks, and on finish it checks the response shape
 * before parsing a MessageBean. Any exception while building the request goes to core.onError
 * instead of escaping run.
 */
package com.vallerix.proj.bll.command.detail

import com.sv.gzaccess.access.DataAccess
import com.sv.gzaccess.access.net.NetAccess
import com.vallerix.proj.NetConfig
import com.vallerix.proj.bean.MessageBean
import com.vallerix.proj.bean.ResultBean
import com.vallerix.proj.bll.command.BaseCommand
import com.vallerix.proj.bll.core.AnnounceDetailCore
import com.vallerix.proj.tools.Logger
import com.vallerix.proj.tools.PublicTools

class AnnounceDetailCommand
/**
 * 消息详情
 */
constructor(private val core: AnnounceDetailCore) : BaseCommand() {
    override fun run() {


        try {

            var url: String = NetConfig.messageDetailUrl
            val map = HashMap<String, Any>()
            map.put(NetAccess.URL, url)
            map.put("method", NetAccess.Method.POST)
            map.put("content_type", NetAccess.ContentType.FORM)
            // checkInfo is written into the core's own map, and that map then becomes the body, so
            // the body carries it; a null map throws here and lands in the catch.
            core.getMap()!!.put("checkInfo", PublicTools.getChecKInfo("announce_cont"))
            map.put(NetAccess.PARAM_BODY, core.getMap())
            var access = DataAccess.getInstance()
            Logger.i("Litest","获取消息详情接口   提交的数据为    "+map.toString())
            access.setRequsetMap(map)
            access.setOnAccessListener(MyOnAccessListener())
            access.start()


        } catch (e: Exception) {
            core.onError(e)
        }

    }


    private inner class MyOnAccessListener : DataAccess.OnAccessListener {
        override fun onStart(params: Map<String, Any>) {
            core.onStart(params)
        }

        override fun onFinish(result: Any) {
            Logger.i("Litest","获取消息详情接口返回的数据为   "+result.toString())
            // 数据格式错误
            if (result !is Map<*, *>) {
                core.onFinish(-1, "数据格式不对", MessageBean())
                return
            }
            val resMap = result as Map<String, Any>
            val bean = ResultBean.parse(resMap)
            val code = bean.code
            // Only code 1 counts as success; any other code is passed on with the server message
            // and an empty MessageBean, so core never receives a null bean.
            if (code != 1) {
                core.onFinish(code, bean.message, MessageBean())
                return
            }
            val data = bean.data
            if (data !is Map<*, *>) {
                core.onFinish(-1, "数据格式不对", MessageBean())
                return
            }
            val listMap = data as Map<String, Any>

            val announceList = MessageBean.parse(listMap)
            core.onFinish(1, bean.message, announceList)

        }

        override fun onError(error: Exception) {
            core.onError(error)
        }
    }
}
