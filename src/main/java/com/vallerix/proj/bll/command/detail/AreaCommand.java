/*
 * Loads area data and returns it to the core as a list of AreaBean objects. run() adds checkInfo
 * to the core's parameter map, wraps it with the URL, POST and form content type, and starts the
 * shared DataAccess with a listener. The listener relays start and error events. On finish it
 * validates the response map, the result code and a list-typed data field before parsing each
 * entry. Every onFinish call carries a list, which is empty whenever the request does not succeed.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.AreaBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.AreaCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaCommand extends BaseCommand {
    /**
     * Holds the request parameters and receives the outcome of the request.
     */
    private AreaCore core;

    public AreaCommand(AreaCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getAreaUrl();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // checkInfo is put into the core's map first, so the posted param_body includes it.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("area_alltwo"));
            map.put("param_body", core.getMap());
            // 获得数据管理器实例
            DataAccess dataAccess = DataAccess.getInstance();
            // The request is logged with Logger.e, while the response below uses Logger.i under
            // the same tag.
            Logger.e("Litest", "地区接口      提交的数据为    " + map.toString());
            // 设置数据请求参数
            dataAccess.setRequsetMap(map);
            // 设置数据访问监听器
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            // 使用管理器，获取数据
            dataAccess.start();
        } catch (Exception e) {
            // Setup exceptions take the same onError route as failures reported by DataAccess.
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
            Logger.i("Litest", "地区接口返回的数据为   " + data.toString());
            // A non-map response gives code -1 and an empty list, not null.
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            final Map<String, Object> resMap = (Map<String, Object>) data;
            // 解析结果
            ResultBean result = ResultBean.Companion.parse(resMap);
            // 结果值
            int code = result.getCode();
            // Only code 1 proceeds to parsing; other codes are passed on with the server's
            // message.
            if (code != 1) {
                core.onFinish(code, result.getMessage(), new ArrayList<>());
                return;
            }
            // 业务数据
            Object obj = result.getData();
            // 判断类型
            if (!(obj instanceof List)) {
                // Data that is not a list fails with -1 even when the code is 1.
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            // 强制类型转换
            final List<Map<String, Object>> dataMap = (List<Map<String, Object>>) obj;
            // 解析、存储数据
            final ArrayList<AreaBean> retList = new ArrayList<>();
            // One AreaBean per element, in the server's order; an empty data list gives code 1
            // with an empty result.
            for(Map<String, Object> tmpMap : dataMap){
                AreaBean request = AreaBean.Companion.parse(tmpMap);
                retList.add(request);
            }
            core.onFinish(1, result.getMessage(), retList);
        }
    }
}
