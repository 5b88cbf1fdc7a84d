/*
 * Fetches the payment-account details from the endpoint that NetConfig names as the Alipay URL and
 * delivers them to the core as one GoodsBean. run() adds checkInfo to the core's parameter map,
 * wraps it with the URL, POST and form content type, and starts the shared DataAccess with a
 * listener. On finish, the listener requires both the response and its data field to be maps
 * before parsing. Each failure path passes a newly constructed GoodsBean, so the callback's third
 * argument is never null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.GoodsBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.AlipayMessageCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class AlipayMessageCommand extends BaseCommand {
    /**
     * Provides the request parameters and receives the start, error and finish callbacks.
     */
    private AlipayMessageCore core;

    public AlipayMessageCommand(AlipayMessageCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getAliPayUrl();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // checkInfo joins the caller's parameters before the map is nested under param_body.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("pay_acount"));
            map.put("param_body", core.getMap());
            // 获得数据管理器实例
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取支付宝信息   提交的数据为    " + map.toString());
            // 设置数据请求参数
            dataAccess.setRequsetMap(map);
            // 设置数据访问监听器
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            // 使用管理器，获取数据
            dataAccess.start();
        } catch (Exception e) {
            // Setup exceptions are routed to the same onError the listener forwards to.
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
            Logger.i("Litest", "获取支付宝信息 返回的数据为   " + data.toString());
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new GoodsBean());
                return;
            }
            final Map<String, Object> resMap = (Map<String, Object>) data;
            // 解析结果
            ResultBean result = ResultBean.Companion.parse(resMap);
            // 结果值
            int code = result.getCode();
            // Only code 1 continues; otherwise the server's code and message go to the core with
            // an empty bean.
            if (code != 1) {
                core.onFinish(code, result.getMessage(), new GoodsBean());
                return;
            }
            // 业务数据
            Object obj = result.getData();
            // 判断类型
            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new GoodsBean());
                return;
            }
            // 强制类型转换
            final Map<String, Object> dataMap = (Map<String, Object>) obj;
            // 解析、存储数据
            core.onFinish(1, result.getMessage(),GoodsBean.Companion.parse(dataMap));
        }
    }
}
