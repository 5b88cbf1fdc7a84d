/*
 * Requests the supply category list with a POST form call and reports the result to the core it
 * was built with. run adds a check value to the core's parameter map, wraps it with the URL,
 * method and content type, and starts DataAccess with an inner listener. The listener forwards
 * onStart and onError to the core. In onFinish it checks that the reply is a Map, that its code is
 * 1 and that its data is a List before parsing each entry into a DictBean. Every outcome reaches
 * the core through onFinish with a code, a message and a map.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.DictBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.SupplyTypeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取供求类别的命令对象
 */
public class SupplyTypeCommand extends BaseCommand {

    /**
     * Core that holds the request parameters and receives each callback.
     */
    private SupplyTypeCore core;

    public SupplyTypeCommand(SupplyTypeCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {

            String url = NetConfig.INSTANCE.getSupplyTypeUrl();

            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            // Only checkInfo is added here; any other form fields come from what the caller placed
            // in the core's map before run.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("supply_cat"));

            map.put("param_body", core.getMap());

            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "供求类别获取接口 " + "    提交的数据为    " + map.toString());
            access.setRequsetMap(map);

            access.setOnAccessListener(new MyOnAccessListener());
            access.start();

        } catch (Exception e) {
            // Failures while building the request or starting access go to core.onError instead of
            // propagating out of run.
            this.core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            SupplyTypeCommand.this.core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest", "供求类别获取接口返回的数据为   " + result.toString());
            // A reply that is not a Map is reported as code -1 with an empty map.
            if (!(result instanceof Map)) {
                SupplyTypeCommand.this.core.onFinish(-1, "数据格式不对", new HashMap<>());
                return;
            }
            //转换为map集合
            Map<String, Object> resMap = (Map<String, Object>) result;
            //转换为请求结果对象
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // Any code other than 1 is forwarded as is; for example, code 0 reaches the core as 0
            // with the server's message.
            if (code != 1) {
                //不是请求成功
                SupplyTypeCommand.this.core.onFinish(code, resultBean.getMessage(), new HashMap<>());
                return;
            }
            //成功
            Object data = resultBean.getData();
            // A successful reply whose data is not a List is treated as malformed and reported as
            // -1.
            if (!(data instanceof List)) {
                /*数据格式不对*/
                SupplyTypeCommand.this.core.onFinish(-1, "数据格式不对", new HashMap<>());
                return;
            }
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<DictBean> list = new ArrayList<>();

            // Each list element becomes one DictBean through DictBean.Companion.parse.
            for (Map<String, Object> map : listMap) {
                list.add(DictBean.Companion.parse(map));
            }

            SupplyTypeCommand.this.core.onFinish(1, resultBean.getMessage(), new HashMap<>());
        }

        @Override
        public void onStart(Map<String, Object> params) {
            SupplyTypeCommand.this.core.onStart(params);
        }
    }


}
