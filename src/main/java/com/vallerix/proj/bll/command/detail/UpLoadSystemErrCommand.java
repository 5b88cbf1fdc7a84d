/*
 * Uploads an error log entry as a POST form request and reports the server's answer to the core it
 * was built with. run adds a check value to the core's parameter map, attaches it as param_body
 * and starts DataAccess with an inner listener. That listener forwards onStart and onError
 * unchanged. onFinish reads no data from the reply: it passes only the result code and message,
 * using -1 when the reply is not a Map.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.UpLoadSystemErrCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传的错误日志命令对象
 */
public class UpLoadSystemErrCommand extends BaseCommand {

    /**
     * Core that supplies the parameters and receives every callback.
     */
    private UpLoadSystemErrCore core;

    public UpLoadSystemErrCommand(UpLoadSystemErrCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {

            String url = NetConfig.INSTANCE.getUploadSystemErrUrl();

            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //校验信息
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("add_error"));

            // The core's map, now including checkInfo, is sent as the form body.
            map.put("param_body", core.getMap());

            DataAccess access = DataAccess.getInstance();
            Logger.e("Litest1", "上传错误日志  " + "    提交的数据为    " + map.toString());
            access.setRequsetMap(map);

            access.setOnAccessListener(new MyOnAccessListener());
            access.start();

        } catch (Exception e) {
            // Exceptions raised while preparing the request or during start are passed to
            // core.onError.
            this.core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            UpLoadSystemErrCommand.this.core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.e("Litest1", "上传错误日志返回的数据为   " + result.toString());
            // A reply that is not a Map gets code -1 and a fixed message.
            if (!(result instanceof Map)) {
                UpLoadSystemErrCommand.this.core.onFinish(-1, "数据格式不对");
                return;
            }
            //转换为map集合
            Map<String, Object> resMap = (Map<String, Object>) result;
            //转换为请求结果对象
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // Code 1 marks success, but both branches pass the server's code and message, so a
            // code of 0 reaches the core as 0 and a code of 1 as 1.
            if (code != 1) {
                //不是请求成功
                UpLoadSystemErrCommand.this.core.onFinish(code, resultBean.getMessage());
                return;
            }
            //成功
            UpLoadSystemErrCommand.this.core.onFinish(code, resultBean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> params) {
            UpLoadSystemErrCommand.this.core.onStart(params);
        }
    }
}
