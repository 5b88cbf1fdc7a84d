/*
 * Submits a VIP recharge order with a POST form request and hands the server's reply data to the
 * core it was built with. run adds a check value to the core's parameter map, sends it as
 * param_body and starts DataAccess with an inner listener. The listener forwards onStart and
 * onError. onFinish requires a Map reply, code 1 and a Map in data, and only then passes that data
 * map to the core. Each failure path passes an empty HashMap rather than null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.VipRechargeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

/**
 * vip充值
 */
public class VipRechargeCommand extends BaseCommand {

    /**
     * Core that supplies the parameters and receives every callback.
     */
    private VipRechargeCore core;

    public VipRechargeCommand(VipRechargeCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {

            String url = NetConfig.INSTANCE.getSubmitRechargeOrderUrl();

            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //校验信息
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("vip_makeorder"));

            // The core's map is sent as the form body after checkInfo is added to it.
            map.put("param_body", core.getMap());

            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "vip充值接口" + "    提交的数据为    " + map.toString());
            access.setRequsetMap(map);

            access.setOnAccessListener(new MyOnAccessListener());
            access.start();

        } catch (Exception e) {
            // Errors raised while building or starting the request are reported through
            // core.onError.
            this.core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            VipRechargeCommand.this.core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest", "vip充值接口返回的数据为   " + result.toString());
            // A reply that is not a Map yields code -1, a fixed message and an empty map.
            if (!(result instanceof Map)) {
                VipRechargeCommand.this.core.onFinish(-1, "数据格式不对", new HashMap<>());
                return;
            }
            //转换为map集合
            Map<String, Object> resMap = (Map<String, Object>) result;
            //转换为请求结果对象
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // A code other than 1, such as 0, is forwarded with the server's message and an empty
            // map.
            if (code != 1) {
                //不是请求成功
                VipRechargeCommand.this.core.onFinish(code, resultBean.getMessage(), new HashMap<>());
                return;
            }
            //成功
            Object data = resultBean.getData();
            // The success data must itself be a Map; a list or a string here is reported as -1.
            if (!(data instanceof Map)) {
                /*数据格式不对*/
                VipRechargeCommand.this.core.onFinish(-1, "数据格式不对", new HashMap<>());
                return;
            }
            Map<String, Object> listMap = (Map<String, Object>) data;

            // The data map is passed to the core exactly as cast above, without copying.
            VipRechargeCommand.this.core.onFinish(1, resultBean.getMessage(), listMap);
        }

        @Override
        public void onStart(Map<String, Object> params) {
            VipRechargeCommand.this.core.onStart(params);
        }
    }


}
