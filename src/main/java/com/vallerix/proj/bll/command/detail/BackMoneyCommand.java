/*
 * Submits a refund request and returns the server's order data to the core as one OrderBean. run()
 * adds checkInfo to the core's parameter map, wraps it with the URL, POST and form content type,
 * and starts the shared DataAccess with a listener. The listener forwards start and error events.
 * On finish it requires a map response, code 1 and a map-typed data field before parsing. Every
 * failure passes a newly constructed OrderBean, so the core always gets a bean object.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.OrderBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.BackMoneyCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class BackMoneyCommand extends BaseCommand {
    /**
     * Supplies the refund parameters and receives each callback.
     */
    private BackMoneyCore core;

    public BackMoneyCommand(BackMoneyCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getBackMoneyUrl();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // checkInfo is added to the caller's parameters before they are nested under
            // param_body.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("add_back"));
            map.put("param_body", core.getMap());
            // 获得数据管理器实例
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "退款  提交的数据为    " + map.toString());
            // 设置数据请求参数
            dataAccess.setRequsetMap(map);
            // 设置数据访问监听器
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            // 使用管理器，获取数据
            dataAccess.start();
        } catch (Exception e) {
            // Errors while building or starting the request reach the core through onError.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onStart(Map<String, Object> requestMap) {
            core.onStart(requestMap);
        }

        @Override
        public void onError(Exception exception) {
            core.onError(exception);
        }

        @Override
        public void onFinish(Object data) {
            Logger.i("Litest", "退款接口返回的数据为   " + data.toString());
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new OrderBean());
                return;
            }
            final Map<String, Object> resMap = (Map<String, Object>) data;
            // 解析结果
            ResultBean result = ResultBean.Companion.parse(resMap);
            // 结果值
            int code = result.getCode();
            // Any code other than 1 goes to the core with the server's message and an empty bean.
            if (code != 1) {
                core.onFinish(code, result.getMessage(), new OrderBean());
                return;
            }
            // 业务数据
            Object obj = result.getData();
            // 判断类型
            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new OrderBean());
                return;
            }
            // 强制类型转换
            final Map<String, Object> dataMap = (Map<String, Object>) obj;
            // 解析、存储数据
            core.onFinish(1, result.getMessage(),OrderBean.Companion.parse(dataMap));
        }
    }
}
