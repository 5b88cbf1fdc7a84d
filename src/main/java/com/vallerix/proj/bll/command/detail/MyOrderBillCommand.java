/*
 * Loads the merchant's orders awaiting shipment and hands them to MyOrderBillCore as a list of
 * MyRecruitBean. run posts the core's parameter map, after adding a checkInfo entry, as a form
 * request through the DataAccess from getInstance, and registers an inner listener. That listener
 * relays start and error events to the core. On finish it reports -1 with an empty list for a
 * non-map reply or non-list data, and passes any code other than 1 through with an empty list.
 * Otherwise it parses each list element and reports code 1.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyRecruitBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.MyOrderBillCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @fileName MyOrderBillCommand
 * @description    获取商户的待发货订单
 */
public class MyOrderBillCommand extends BaseCommand {
    private MyOrderBillCore core;

    public MyOrderBillCommand(MyOrderBillCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getMyOrderBillUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Added to the core's own map, which is then the request body, so the entry persists
            // there after the call.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_bill"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "我的货单管理/商铺管理中心待发货   提交的数据为    " + map.toString());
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
            Logger.i("Litest", "我的货单管理/商铺管理中心待发货返回的数据为   " + result.toString());

            if (!(result instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }

            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean bean = ResultBean.Companion.parse(resMap);

            int code = bean.getCode();
            // A server code other than 1 is passed through with its message; for example code 0
            // gives onFinish(0, message, empty list).
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), new ArrayList<>());
                return;
            }
            Object data = bean.getData();
            // Data must be a list; a single map or null is treated as a format error with code -1.
            if (!(data instanceof List)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }

            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<MyRecruitBean> list = new ArrayList<>();
            // Elements are cast to maps as the loop reads them, so an element of another type
            // throws ClassCastException inside this callback rather than reaching core.onError.
            for (Map<String, Object> map : listMap) {
                list.add(MyRecruitBean.Companion.parse(map));
            }
            // An empty data list still counts as success and yields code 1 with an empty list.
            core.onFinish(1, bean.getMessage(), list);

        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
