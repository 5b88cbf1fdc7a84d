/*
 * Loads the full goods list for the stored address and delivers parsed GoodsBean objects to a
 * GoodsAllCore. run() adds checkInfo and adr_id to the core's parameter map and sends it as a POST
 * form request through DataAccess with a listener. The listener relays start and error events. On
 * finish, it requires a map response with code 1 and list data, and it parses each item with
 * GoodsBean.Companion.parse. Failures report -1 or the server code with an empty list.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.GoodsBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.GoodsAllCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsAllCommand extends BaseCommand {

    private GoodsAllCore core;

    public GoodsAllCommand(GoodsAllCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getAllGoodsUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("goods_list"));
            // adr_id is read from SharedPreFerencesTools on every run, so a changed address
            // applies to the next request; both entries stay in the core's map afterwards.
            core.getMap().put("adr_id", SharedPreFerencesTools.getAddressId());
            map.put("param_body", core.getMap());
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取所有商品   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions from building or starting the request share the core's onError path with
            // access errors.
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
            Logger.i("Litest", "获取所有商品返回的数据为   " + object.toString());
            if (!(object instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) object;
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            if (code != 1) {
                core.onFinish(code, resultBean.getMessage(), new ArrayList<>());
                return;
            }
            Object data = resultBean.getData();
            if (!(data instanceof List)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            // The cast is unchecked; each element is cast to Map only as the loop below reads it.
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<GoodsBean> beanList = new ArrayList<>();
            for (Map<String, Object> map : listMap) {
                beanList.add(GoodsBean.Companion.parse(map));
            }
            // Items keep the server's order; e.g. two maps in data give a two-element beanList,
            // and an empty list gives (1, message, []).
            core.onFinish(1, resultBean.getMessage(), beanList);
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }

}
