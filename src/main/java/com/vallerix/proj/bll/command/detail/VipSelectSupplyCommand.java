/*
 * Sends a POST form request to the VIP supply URL from NetConfig and passes the outcome to the
 * core it was built with. run adds a check value to the core's parameter map, sends it as
 * param_body and starts DataAccess with an inner listener. The listener forwards onStart and
 * onError. onFinish accepts a reply only if it is a Map with code 1 and a Map in data, and gives
 * the core just a code and a message.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.VipSelectSupplyCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

/**
 * vip查看供求信息消费接口
 */
public class VipSelectSupplyCommand extends BaseCommand {

    /**
     * Core that holds the parameters and receives every callback.
     */
    private VipSelectSupplyCore core;

    public VipSelectSupplyCommand(VipSelectSupplyCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {

            String url = NetConfig.INSTANCE.getVipSelectSupplyUrl();

            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //校验信息
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("vip_supply"));

            // The form body sent is the core's map plus checkInfo.
            map.put("param_body", core.getMap());

            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "vip查看供求信息消费接口" + "    提交的数据为    " + map.toString());
            access.setRequsetMap(map);

            access.setOnAccessListener(new MyOnAccessListener());
            access.start();

        } catch (Exception e) {
            // Exceptions during setup or start are handed to core.onError.
            this.core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            VipSelectSupplyCommand.this.core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest", "vip查看供求信息消费接口返回的数据为   " + result.toString());
            // A reply that is not a Map is reported as -1 with a fixed message.
            if (!(result instanceof Map)) {
                VipSelectSupplyCommand.this.core.onFinish(-1, "数据格式不对");
                return;
            }
            //转换为map集合
            Map<String, Object> resMap = (Map<String, Object>) result;
            //转换为请求结果对象
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // Codes other than 1 pass through unchanged, so 0 stays 0, together with the server's
            // message.
            if (code != 1) {
                //不是请求成功
                VipSelectSupplyCommand.this.core.onFinish(code, resultBean.getMessage());
                return;
            }
            //成功
            Object data = resultBean.getData();
            // Even with code 1, data that is not a Map turns the result into -1, so success
            // requires a Map payload.
            if (!(data instanceof Map)) {
                /*数据格式不对*/
                VipSelectSupplyCommand.this.core.onFinish(-1, "数据格式不对");
                return;
            }

            // Success carries only code 1 and the message; the data map is checked but not
            // forwarded.
            VipSelectSupplyCommand.this.core.onFinish(1, resultBean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> params) {
            VipSelectSupplyCommand.this.core.onStart(params);
        }
    }


}
