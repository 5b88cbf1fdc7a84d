/*
 * Sends a form-encoded POST to the bid list address and reports the result back to the same core.
 * The request carries the core's parameter map, a check value and the saved address id. run writes
 * those two entries into core.getMap() before placing that map under "param_body", so the core's
 * map must be filled before run and is changed by it. The inner listener turns the reply into a
 * code, a message and a list of BidBean, and calls core.onFinish once on each path. Start events
 * and transport errors are forwarded to core.onStart and core.onError.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.BidBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.BidListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 招投标列表的command
public class BidListCommand extends BaseCommand {

    /**
     * The core supplies the request parameters and also receives every callback; it is set once in
     * the constructor.
     */
    private BidListCore core;

    public BidListCommand(BidListCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getBidListUrl();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // These entries go into the core's own map, so they stay there after the call and are
            // overwritten on each later run with the same core.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("zb_list"));
            core.getMap().put("adr_id", SharedPreFerencesTools.getAddressId());
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","招投标列表" + "   " +"提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            // The listener is attached before start so that the reply to this request is routed to
            // this command's core.
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            // Any exception while building or starting the request goes to core.onError instead of
            // escaping run.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onFinish(Object results) {
            Logger.i("Litest","招投标列表" + " "+"返回的数据为   " + results.toString());
            // A reply that is not a map cannot be parsed, so the core gets code -1, the format
            // message and an empty list, never null.
            if (!(results instanceof Map<?, ?>)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<BidBean>());
                return;
            }
            Map<String, Object> map = (Map<String, Object>) results;
            ResultBean bean = ResultBean.Companion.parse(map);

            int code = bean.getCode();
            // Only code 1 counts as success; any other code is passed through unchanged with the
            // server message, so a reply code of 0 reaches core.onFinish as 0.
            if (code !=1) {
                core.onFinish(code, bean.getMessage(), new ArrayList<BidBean>());
                return;
            }

            Object data = bean.getData();
            if (!(data instanceof List<?>)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<BidBean>());
                return;
            }
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<BidBean> list = new ArrayList<BidBean>();

            // Each element becomes one BidBean in reply order, so an empty data list still reports
            // success with an empty list.
            for (Map<String, Object> bidBeanMap : listMap) {
                list.add(BidBean.Companion.parse(bidBeanMap));
            }
            core.onFinish(1, bean.getMessage(), list);
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }

        @Override
        public void onError(Exception ex) {
            core.onError(ex);
        }
    }
}
