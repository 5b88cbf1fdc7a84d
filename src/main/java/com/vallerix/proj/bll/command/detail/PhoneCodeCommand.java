/*
 * Requests an SMS verification code. run posts the core's parameter map as a form, with a
 * checkInfo entry keyed "sms", through the DataAccess instance. The listener reports only a code
 * and a message back to the core and never reads the response's data field.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.PhoneCodeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

//获取短信验证码
public class PhoneCodeCommand extends BaseCommand {
    /**
     * Supplies the request parameters and receives the finish and error callbacks.
     */
    private PhoneCodeCore core;

    public PhoneCodeCommand(PhoneCodeCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getPhoneCodeUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Added to the core's own map, which then serves as the request body, so the entry
            // goes out with the core's other parameters.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("sms"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 设置请求参数
            Logger.i("Litest", "获取短信验证码       提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        /**
         * Start is not passed to the core here, so the core sees only finish and error.
         */
        @Override
        public void onStart(Map<String, Object> reqMap) {
            //开始请求
        }

        @Override
        public void onFinish(Object obj) {
            Logger.i("Litest", "获取短信验证码返回的数据为   " + obj.toString());
            //请求完成

            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) obj;
            ResultBean bean = ResultBean.Companion.parse(resMap);
            int code = bean.getCode();
            core.onFinish(code, bean.getMessage());
        }

        /**
         * Transport failures arrive here instead of in onFinish and go straight to the core.
         */
        @Override
        public void onError(Exception e) {
            //请求失败
            core.onError(e);
        }
    }
}
