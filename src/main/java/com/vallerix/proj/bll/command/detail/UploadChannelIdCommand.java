/*
 * Uploads a channel id with a POST form request and reports the server's answer to the core it was
 * built with. run adds a check value to the core's parameter map, sends it as param_body and
 * starts DataAccess with an inner listener. The listener forwards onStart and onError. onFinish
 * gives the core only a code and a message: -1 for a reply that is not a Map, the server's code
 * when it is not 1, and 1 on success.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.UploadChannelIdCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传百度通道id
 */
public class UploadChannelIdCommand extends BaseCommand {

    /**
     * Core that holds the request parameters and receives every callback.
     */
    private UploadChannelIdCore core;

    public UploadChannelIdCommand(UploadChannelIdCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {

            String url = NetConfig.INSTANCE.getUploadChannelidUrl();

            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //校验信息
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("save_channelid"));

            // Whatever fields the caller placed in the core's map are sent together with
            // checkInfo.
            map.put("param_body", core.getMap());

            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "百度channelid上传" + "    提交的数据为    " + map.toString());
            access.setRequsetMap(map);

            access.setOnAccessListener(new MyOnAccessListener());
            access.start();

        } catch (Exception e) {
            // Exceptions while preparing or starting the request go to core.onError.
            this.core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            UploadChannelIdCommand.this.core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest", "百度channelid上传返回的数据为   " + result.toString());
            // A reply that is not a Map is reported as -1 with a fixed message.
            if (!(result instanceof Map)) {
                UploadChannelIdCommand.this.core.onFinish(-1, "数据格式不对");
                return;
            }
            //转换为map集合
            Map<String, Object> resMap = (Map<String, Object>) result;
            //转换为请求结果对象
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // Any code besides 1, for example 0, is passed through unchanged with the server's
            // message.
            if (code != 1) {
                //不是请求成功
                UploadChannelIdCommand.this.core.onFinish(code, resultBean.getMessage());
                return;
            }
            //成功
            resultBean.getData();

            UploadChannelIdCommand.this.core.onFinish(1, resultBean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> params) {
            UploadChannelIdCommand.this.core.onStart(params);
        }
    }


}
