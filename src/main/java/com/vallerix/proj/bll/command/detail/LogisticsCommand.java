/*
 * Queries logistics information and returns it to LogisticsCore as one LogisticsBean. run builds a
 * POST form request whose body is the core's parameter map plus a checkInfo entry. It then starts
 * the DataAccess from getInstance with an inner listener, which passes start and error events
 * straight through. On finish the listener accepts only a map reply with code 1. It then turns the
 * data field into text and reparses that text as a JSON object before building the bean. Each
 * failure path in the listener reports an empty LogisticsBean rather than null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.access.parser.JSONEntityParser;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.LogisticsBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.LogisticsCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileName LogisticsCommand
 * @description    物流信息   命令
 */
public class LogisticsCommand extends BaseCommand {
    private LogisticsCore core;

    public LogisticsCommand(LogisticsCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getLogisticsUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Added to the core's own map, which is sent as param_body on the next line and keeps
            // the entry afterwards.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("find"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "物流信息接口   提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest", "物流信息接口返回的数据为   " + result.toString());
            if (!(result instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new LogisticsBean());
                return;
            }

            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean bean = ResultBean.Companion.parse(resMap);

            int code = bean.getCode();
            // Any code but 1 is passed through with the server's message and an empty bean.
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), new LogisticsBean());
                return;
            }
            // The data is not type-checked here; it only has to print, through String.valueOf, as
            // text that JSONObject accepts.
            Object data = bean.getData();

            JSONEntityParser parser = new JSONEntityParser();
            Map<String, Object> dataMap = null;
            try {
                // A null data value becomes the text null, which JSONObject rejects because it
                // does not start with a brace, so it lands in the catch below.
                dataMap = parser.json2Map(new JSONObject(String.valueOf(data)));
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is reported like the other format errors, as code -1 with an
                // empty bean, and the return keeps the success call from also running.
                core.onFinish(-1, "数据格式不对", new LogisticsBean());
                return;
            }
            core.onFinish(1, bean.getMessage(), LogisticsBean.Companion.parse(dataMap));
        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
