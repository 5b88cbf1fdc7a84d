/*
 * Sends the caller's parameters to the default-address endpoint as a form POST and reports the
 * result back through the core's callbacks. run() adds a checkInfo entry to the map returned by
 * core.getMap(), wraps that map with the URL, method and content type, and hands it to the shared
 * DataAccess instance along with a listener. The listener passes start and error events straight
 * to the core. On finish it checks the response's shape and code before calling core.onFinish with
 * a code and message. Exceptions raised while the request is being built or started also reach
 * core.onError.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.DictBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.AddressDefaultCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressDefaultCommand extends BaseCommand {

    /**
     * Supplies the request parameters through getMap() and receives every callback for this
     * request.
     */
    private AddressDefaultCore core;

    public AddressDefaultCommand(AddressDefaultCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getAddressDefaultUrl();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // checkInfo is written before the map is placed under param_body, so the posted body
            // carries it along with the caller's own parameters.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("default_address"));
            map.put("param_body", core.getMap());
            // 获得数据管理器实例
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "默认地址修改接口   提交的数据为    " + map.toString());
            // 设置数据请求参数
            dataAccess.setRequsetMap(map);
            // 设置数据访问监听器
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            // 使用管理器，获取数据
            dataAccess.start();
        } catch (Exception e) {
            // Setup failures go through the same onError path the listener uses, so the core has
            // one error channel.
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
            Logger.i("Litest", "默认地址修改接口返回的数据为   " + data.toString());
            // -1 is the local code for a response that cannot be read, kept apart from codes the
            // server returns.
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            final Map<String, Object> resMap = (Map<String, Object>) data;
            // 解析结果
            ResultBean result = ResultBean.Companion.parse(resMap);
            // 结果值
            int code = result.getCode();
            // Only code 1 counts as success. Any other server code is handed on with the server's
            // message; for example, code 0 becomes onFinish(0, message).
            if (code != 1) {
                core.onFinish(code, result.getMessage());
                return;
            }
            // 业务数据
            Object obj = result.getData();
            // 判断类型
            if (!(obj instanceof List)) {
                // Even when the code is 1, a data field that is not a List is reported as -1, so
                // success also needs a list in the response.
                core.onFinish(-1, "数据格式不对");
                return;
            }
            // 强制类型转换
            final List<Map<String, Object>> dataMap = (List<Map<String, Object>>) obj;
            // 解析、存储数据
            final List<DictBean> retList = new ArrayList<>();
            for (Map<String, Object> tmpMap : dataMap) {
                DictBean request = DictBean.Companion.parse(tmpMap);
                retList.add(request);
            }
            // The core gets only the code and the message here.
            core.onFinish(1, result.getMessage());
        }
    }
}
