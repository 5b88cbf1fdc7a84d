/*
 * Submits a password reset. run posts the core's parameter map as a form with a checkInfo entry
 * keyed "find_password". The listener reports start, errors, and a code with a message to the
 * core. The response's data field is not read; success is server code 1.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.ReSetPassWordCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

//重置密码
public class ReSetPassWordCommand extends BaseCommand {
    /**
     * Source of the request parameters and target of every callback.
     */
    private ReSetPassWordCore core;

    public ReSetPassWordCommand(ReSetPassWordCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getReSetPassWordUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Stored in the core's map before that map becomes param_body.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("find_password"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 设置请求参数
            Logger.i("Litest", "重置密码      提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onStart(Map<String, Object> reqMap) {
            //开始请求
            core.onStart(reqMap);
        }

        @Override
        public void onFinish(Object obj) {
            Logger.i("Litest", "重置密码返回的数据为   " + obj.toString());
            //请求完成

            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) obj;
            ResultBean bean = ResultBean.Companion.parse(resMap);
            int code = bean.getCode();
            // A server code other than 1 is passed on with the server message; code 1 falls
            // through and reaches the core as 1.
            if (code != 1) {
                core.onFinish(code, bean.getMessage());
                return;
            }
            core.onFinish(1, bean.getMessage());
        }

        /**
         * Transport failures come here instead of to onFinish and go directly to the core.
         */
        @Override
        public void onError(Exception error) {
            //请求失败
            core.onError(error);
        }
    }
}
