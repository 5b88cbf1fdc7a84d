/*
 * Fetches a message list (the log text says system and order messages) and hands it to the core as
 * MessageBean objects. run() adds checkInfo to the core's parameter map, wraps it with the URL,
 * POST and form content type, and gives it to the shared DataAccess with a listener. The listener
 * relays start and error events unchanged. On finish it checks the response map, the result code
 * and that the data is a list, then parses each element. All outcomes reach core.onFinish with a
 * code, a message and a list.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MessageBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.AnnounceListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnounceListCommand extends BaseCommand {
    /**
     * Source of the request parameters and target of every callback.
     */
    private AnnounceListCore core;

    public AnnounceListCommand(AnnounceListCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getMessageListUrl();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // checkInfo is added to the core's map before that map is posted as param_body.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("announce_list"));
            map.put("param_body", core.getMap());
            // 获得数据管理器实例
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取消息列表（系统、订单）接口   提交的数据为    " + map.toString());
            // 设置数据请求参数
            dataAccess.setRequsetMap(map);
            // 设置数据访问监听器
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            // 使用管理器，获取数据
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions during setup are reported through the core like request errors.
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
            Logger.i("Litest", "获取消息列表（系统、订单）接口返回的数据为   " + data.toString());
            // -1 marks a response that is not a map; an empty list keeps the callback's third
            // argument non-null.
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            final Map<String, Object> resMap = (Map<String, Object>) data;
            // 解析结果
            ResultBean result = ResultBean.Companion.parse(resMap);
            // 结果值
            int code = result.getCode();
            // Any code other than 1 is handed on with the server's message and an empty list.
            if (code != 1) {
                core.onFinish(code, result.getMessage(), new ArrayList<>());
                return;
            }
            // 业务数据
            Object obj = result.getData();
            // 判断类型
            if (!(obj instanceof List)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            // 强制类型转换
            final List<Map<String, Object>> dataMap = (List<Map<String, Object>>) obj;
            // 解析、存储数据
            final ArrayList<MessageBean> retList = new ArrayList<>();
            // Each element is parsed in order, so the result keeps the server's ordering; an empty
            // list yields code 1 with no messages.
            for(Map<String, Object> tmpMap : dataMap){
                MessageBean request = MessageBean.Companion.parse(tmpMap);
                retList.add(request);
            }
            core.onFinish(1, result.getMessage(), retList);
        }
    }
}
