/*
 * Submits a goods order and hands the response data map to a GoodsSubmitOrderCore. run() picks one
 * of two endpoints and checkInfo values, depending on whether the core's parameters hold an unpay
 * entry. It then posts the parameters as a form through DataAccess with a listener attached. The
 * listener relays start and error events. On finish, it requires a map response with code 1 and
 * map data, and every failure passes an empty HashMap instead of null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.GoodsSubmitOrderCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class GoodsSubmitOrderCommand extends BaseCommand {

    private GoodsSubmitOrderCore core;

    public GoodsSubmitOrderCommand(GoodsSubmitOrderCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getGoodsOrderSubUrl();
            // Set first for the default endpoint; the branch below overwrites it, so the last put
            // decides which checkInfo is sent.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("makeorder2"));
            // 请求参数中带有 unpay 字段时，改用 getUnpayGoodsOrderSubUrl() 提交
            if (core.getMap().get("unpay") != null) {
                // Reached only when unpay maps to a non-null value; a key mapped to null keeps the
                // default URL and checkInfo.
                url = NetConfig.INSTANCE.getUnpayGoodsOrderSubUrl();
                core.getMap().put("checkInfo", PublicTools.getChecKInfo("makeOrder2"));
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            map.put("param_body", core.getMap());
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "商品下单    提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Failures while choosing the URL or starting the request go to the core's onError,
            // like access errors.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {
        @Override
        public void onError(Exception e) {
            core.onError(e);
        }

        @Override
        public void onFinish(Object object) {
            Logger.i("Litest", "商品下单返回的数据为   " + object.toString());
            if (!(object instanceof Map)) {
                // Non-map responses give code -1, a fixed format-error message and an empty map.
                core.onFinish(-1, "数据格式不对", new HashMap<>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) object;
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            if (code != 1) {
                // E.g. code 0 with message m becomes core.onFinish(0, m, {}).
                core.onFinish(code, resultBean.getMessage(), new HashMap<>());
                return;
            }
            Object data = resultBean.getData();
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new HashMap<>());
                return;
            }
            Map<String, Object> listMap = (Map<String, Object>) data;
            // The data map is handed over as is, without parsing into a bean.
            core.onFinish(1, resultBean.getMessage(), listMap);
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }

}
