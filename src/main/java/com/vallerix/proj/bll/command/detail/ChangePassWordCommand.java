/*
 * Submits a password change by posting the core's map with the "password" check value, then
 * reports the server's code and message to the core. Success needs no data field: nothing is read
 * from data and nothing is stored locally. A reply that is not a map gives -1. Start and transport
 * errors are forwarded to the same core.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.ChangePassWordCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

// 修改密码
public class ChangePassWordCommand extends BaseCommand {

    /**
     * Supplies the request parameters, including the passwords, and receives every callback.
     */
    private ChangePassWordCore core;

    public ChangePassWordCommand(ChangePassWordCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getChangePassWordUrl();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            core.getMap().put("checkInfo", PublicTools.getChecKInfo("password"));

            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // the request body carries the passwords, so only the url is logged
            Logger.i("Litest","修改密码" + "      " + "提交的数据为    " + url);
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            // Failures while building or starting the request reach the core as onError.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onFinish(Object results) {
            // Unlike the request, the reply is logged in full.
            Logger.i("Litest","修改密码" + "返回的数据为   " + results.toString());
            if (!(results instanceof Map<?, ?>)) {
                // A reply that is not a map cannot be parsed, so the core gets -1 and the format
                // message.
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> map = (Map<String, Object>) results;
            ResultBean bean = ResultBean.Companion.parse(map);
            int code = bean.getCode();
            // Both branches pass on the reply's own code and message, so code 1 and any other code
            // reach the core in the same way.
            if (code != 1) {
                core.onFinish(code, bean.getMessage());
                return;
            }
            core.onFinish(code, bean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }

        @Override
        public void onError(Exception ex) {
            core.onError(ex);
        }
    }

}
