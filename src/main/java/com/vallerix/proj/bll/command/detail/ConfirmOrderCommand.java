/*
 * Posts the confirm-receipt request and reports its outcome to ConfirmOrderCore as a code and
 * message. run adds a checkInfo entry to the core's parameter map, sends the map as a POST form
 * through DataAccess, and registers an inner listener. The listener passes start and error events
 * to the core. On finish only the parsed code matters: 1 is success, any other code is passed on
 * with the server's message, and a reply that is not a map becomes -1.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.ConfirmOrderCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认收货 <Br/> <Br/>
 */

public class ConfirmOrderCommand extends BaseCommand{
    private ConfirmOrderCore core;
    public ConfirmOrderCommand(ConfirmOrderCore core){
        this.core = core;
    }
    @Override
    public void run() {

        try {
            String url = NetConfig.INSTANCE.getConfirmOrderUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            (core.getMap()).put("checkInfo", PublicTools.getChecKInfo("order_sure"));
            // checkInfo is added to the core's map before the map is placed under param_body, so
            // the posted body includes it.
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "确认收货   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new ConfirmOrderCommand.MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Errors from building or starting the request share the core's onError with network
            // errors.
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
            Logger.i("Litest", "确认收货返回的数据为   " + o.toString());
            if(!(o instanceof Map)){
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> map = (Map<String, Object>)o;
            ResultBean resultBean = ResultBean.Companion.parse(map);
            int key = resultBean.getCode();
            // For example, a parsed code of 0 reaches the core as 0 with the server's message,
            // while 1 falls through to the success call.
            if(key != 1){
                core.onFinish(key, resultBean.getMessage());
                return;
            }
            resultBean.getData();
            core.onFinish(1, resultBean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> map) {

            core.onStart(map);
        }
    }
}
