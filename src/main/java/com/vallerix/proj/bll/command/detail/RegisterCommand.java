/*
 * Registers a user. run posts the core's parameter map as a form with a checkInfo entry keyed
 * "register". The listener takes the "account" value from the response's data map. core.onFinish
 * gets a code, a message and that account string. Every failure path passes null in its place,
 * with -1 for malformed responses and the server's code otherwise.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.RegisterCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

//用户注册
public class RegisterCommand extends BaseCommand {
    /**
     * Supplies the registration parameters and receives every callback.
     */
    private RegisterCore core;

    public RegisterCommand(RegisterCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getRegitsterUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Written into the core's own map, which is then sent as the request body.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("register"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 设置请求参数
            Logger.i("Litest", "用户注册       提交的数据为    " + map.toString());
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
            Logger.i("Litest", "用户注册返回的数据为   " + obj.toString());
            //请求完成

            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对", null);
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) obj;
            ResultBean bean = ResultBean.Companion.parse(resMap);
            int code = bean.getCode();
            // Any code other than 1, for example 0, reaches the core as (0, server message, null).
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), null);
                return;
            }
            Object object = bean.getData();
            // Data must be a map holding the account; anything else is reported as -1 with null.
            if (!(object instanceof Map)) {
                core.onFinish(-1, "数据格式不对", null);
                return;
            }
            Map<String, Object> dataMap = (Map<String, Object>) object;
            // Only the account field of the data map is passed on; its value is whatever
            // MapUtil.getString returns for that key, and the other fields are dropped.
            core.onFinish(1, bean.getMessage(), MapUtil.getString(dataMap, "account"));
        }

        /**
         * Transport failures skip onFinish and go directly to core.onError.
         */
        @Override
        public void onError(Exception error) {
            //请求失败
            core.onError(error);
        }
    }
}
