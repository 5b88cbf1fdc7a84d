/*
 * Sends a form-encoded POST for a store's details and turns the reply into a ShopBean for a
 * StoreDetailCore. run builds the request around the core's parameter map and starts a DataAccess
 * with the inner listener. That listener forwards start and error events to the same core and, on
 * finish, checks the reply's shape before handing over a result. Every path in onFinish gives the
 * core a ShopBean, empty unless the reply has code 1 and its data is a Map.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bean.ShopBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.StoreDetailCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class StoreDetailCommand extends BaseCommand {

    /**
     * run and the inner listener share this field; the listener is a non-static inner class, so it
     * reaches the same core when the asynchronous reply arrives.
     */
    private StoreDetailCore core;
    public StoreDetailCommand(StoreDetailCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            // ①获取本地化URL
            String url = NetConfig.INSTANCE.getStoreDetailUrl();
            // ②得到参数
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);                                       // 请求url
            map.put("method", NetAccess.Method.POST);                         // POST提交方式
            map.put("content_type", NetAccess.ContentType.FORM);              // 以表单数据格式提交

            // checkInfo is put into the map returned by core.getMap(), and that same map is then
            // sent as param_body, so the core's own parameters travel with the check value.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("store_detail"));
            map.put("param_body",core.getMap());
            // ②得到数据访问对象
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","商铺详情   提交的数据为    "+map.toString());
            access.setRequsetMap(map);                                          // 设置请求数据
            access.setOnAccessListener(new MyOnAccessListener());               // 设置数据访问监听器
            // ③启动异步加载数据
            access.start();
        } catch (Exception e) {
            // An exception thrown while building or starting the request goes to the core's
            // onError, the same callback a failed access uses.
            core.onError(e);
        }
    }

    // 实现OnAccessListener数据加载监听器
    private class MyOnAccessListener implements DataAccess.OnAccessListener {
        @Override
        public void onError(Exception error) {
            // 发生错误
            core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest","商铺详情返回的数据为   "+result.toString());
            // Only a Map reply can be parsed. Anything else is reported with code -1 and an empty
            // ShopBean, so the core never has to handle a null bean.
            if (!(result instanceof Map)) {                                     // 返回数据格式不对
                core.onFinish(-1, "数据格式不对", new ShopBean());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean rb = ResultBean.Companion.parse(resMap);                 // 解析返回参数结果
            int code = rb.getCode();                                            // 得到返回的码值
            // Code 1 is the only success. Any other code passes through with the server's message;
            // for example, code 0 becomes onFinish(0, message, empty ShopBean).
            if (code != 1) {                                                    // 不成功
                core.onFinish(code, rb.getMessage(), new ShopBean());
            } else {                                                            // 成功
                Object objData = rb.getData();                                  // 得到返回的数据部分
                // Even with code 1, data that is not a Map is reported as -1. The core receives a
                // parsed ShopBean only when both checks pass.
                if (!(objData instanceof Map)) {                                // 格式不对
                    core.onFinish(-1, "数据格式不对", new ShopBean());
                    return;
                }
                Map<String, Object> listMap = (Map<String, Object>) objData;
                core.onFinish(1, rb.getMessage(), ShopBean.Companion.parse(listMap));
            }
        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
