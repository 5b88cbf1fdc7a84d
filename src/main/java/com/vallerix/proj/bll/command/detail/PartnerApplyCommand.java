/*
 * Submits a partner application for PartnerApplyCore as a form-encoded POST and returns the
 * server's answer as a JoinApplyBean. run() adds checkInfo to the core's parameter map, uses that
 * map as the request body and starts DataAccess with the inner listener attached. The listener
 * relays start and error events. On finish it passes a code and a message with either a parsed
 * bean or an empty one.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.JoinApplyBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.PartnerApplyCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class PartnerApplyCommand extends BaseCommand {
    private PartnerApplyCore core;

    public PartnerApplyCommand(PartnerApplyCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getMyPartnerAddUrl();

            HashMap<String, Object> map = new HashMap<>();

            //添加其他信息
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //生成验证参数checkInfo
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_partner"));

            //添加要提交的数据
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "申请加盟商     提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Setup exceptions are reported through the core's onError, like network failures.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {
        @Override
        public void onError(Exception e) {
            core.onError(e);
        }

        @Override
        public void onFinish(Object o) {
            Logger.i("Litest", "申请加盟商返回的数据为   " + o.toString());
            // Only a response that is not a map is reported as -1.
            if (!(o instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new JoinApplyBean());
            } else {
                Map<String, Object> map = (Map<String, Object>) o;
                ResultBean result = ResultBean.Companion.parse(map);
                int code = result.getCode();
                // A code other than 1 keeps the server's code and message with an empty bean.
                if (code != 1) {
                    core.onFinish(code, result.getMessage(), new JoinApplyBean());
                } else {
                    Object mapData = result.getData();
                    // A success without map data, null included, is still reported with code 1 and
                    // an empty JoinApplyBean, not as a format error.
                    if (!(mapData instanceof Map)) {
                        core.onFinish(result.getCode(), result.getMessage(), new JoinApplyBean());
                    } else {
                        // Map data is parsed into the bean that is passed with code 1.
                        Map<String, Object> data = (Map<String, Object>) mapData;
                        core.onFinish(1, result.getMessage(), JoinApplyBean.Companion.parse(data));
                    }
                }
            }
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }
}
