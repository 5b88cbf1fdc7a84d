/*
 * Fetches one of two record lists, chosen by whether the core's map holds a "query" entry, and
 * turns each row into a BillRecordBean for the core. Without "query" it posts to the bill record
 * address with the "my_recharge_log" check value; with it, the query record address and
 * "my_vip_log" are used. The listener checks the reply shape and code, then maps rows in one of
 * two ways. It reads "query" from the core's map again when the reply arrives. Results, start
 * events and errors all go back to the same core.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.BillRecordBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.BillRecordCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 获取余额纪录
 */
public class BillRecordCommand extends BaseCommand {

    /**
     * Holds the request parameters and receives every callback; set once in the constructor.
     */
    private BillRecordCore core;

    public BillRecordCommand(BillRecordCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getBillRecordUrl();
            // The default check value is written first and replaced when "query" is present, so
            // the map ends with the one value that matches the chosen url.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_recharge_log"));
            // Only presence matters: any non-null value under "query" selects the query record
            // address.
            if (core.getMap().get("query") != null) {
                url = NetConfig.INSTANCE.getQueryRecordUrl();
                core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_vip_log"));
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","账单记录" + "      " +"提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            // Build or start failures reach core.onError, and the stack trace is printed as well.
            core.onError(e);
            e.printStackTrace();
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onFinish(Object results) {
            Logger.i("Litest","账单记录"+ "返回的数据为   " + results.toString());
            // A reply that is not a map gives code -1, the format message and an empty list.
            if (!(results instanceof Map<?, ?>)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<BillRecordBean>());
                return;
            }

            Map<String, Object> map = (Map<String, Object>) results;
            ResultBean bean = ResultBean.Companion.parse(map);
            int code = bean.getCode();
            // Any code other than 1 is passed on with the server message and an empty list.
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), new ArrayList<BillRecordBean>());
                return;
            }

            Object data = bean.getData();
            if (!(data instanceof List<?>)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<BillRecordBean>());
                return;
            }

            List<Map<String, Object>> list = (List<Map<String, Object>>) data;
            List<BillRecordBean> _list = new ArrayList<BillRecordBean>();
            // An empty data list skips the loop, and the core still receives the reply's code and
            // message with an empty list.
            if (list != null && list.size() != 0) {
                for (Map<String, Object> billRecordMap : list) {
                    BillRecordBean record = new BillRecordBean();
                    // This reads "query" from the core's map at reply time rather than remembering
                    // the choice made in run, so changing that map between request and reply
                    // changes how rows are mapped.
                    if (core.getMap().get("query") != null) {
                        // Each query row counts as an amount of 1. Type 0 gets the first label and
                        // any other type gets the second.
                        record.setAmount(1);
                        if (MapUtil.getInt(billRecordMap, "type") == 0) {
                            record.setSrcDes("简历查看");
                        } else {
                            record.setSrcDes("供求查看");
                        }
                        // read_id, time, type, member_id and title are copied from the row field
                        // by field.
                        record.setReadId(MapUtil.getInt(billRecordMap, "read_id"));
                        record.setCreateTime(MapUtil.getLong(billRecordMap, "time"));
                        record.setType(MapUtil.getInt(billRecordMap, "type"));
                        record.setMember_id(MapUtil.getInt(billRecordMap, "member_id"));
                        record.setTitleStr(MapUtil.getString(billRecordMap, "title"));

                    } else {
                        // For recharge rows the amount comes from vip_count, and the description
                        // embeds the row's price text between a fixed prefix and suffix.
                        record.setAmount(MapUtil.getInt(billRecordMap, "vip_count"));
                        if (MapUtil.getInt(billRecordMap, "method") == 1) {
                            record.setSrcDes("微信充值" + MapUtil.getString(billRecordMap, "price") + "元");
                        } else {
                            record.setSrcDes("微信充值" + MapUtil.getString(billRecordMap, "price") + "元");
                        }
                        record.setCreateTime(MapUtil.getLong(billRecordMap, "time"));
                    }

                    _list.add(record);
                }

            }
            // Only code 1 reaches this point, so the core always sees 1 here together with the
            // built list.
            core.onFinish(bean.getCode(), bean.getMessage(), _list);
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
