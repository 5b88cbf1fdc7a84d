/*
 * Fetches one product's details and hands a GoodsBean to a GoodsDetailCore. run() adds a checkInfo
 * entry to the core's parameter map and sends it as a POST form request through DataAccess. It
 * also registers a listener that relays start and error events. On finish, the response must be a
 * map with code 1 and map-shaped data, which is parsed into a GoodsBean. Every failure path passes
 * a fresh empty GoodsBean instead of null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.GoodsBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.GoodsDetailCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class GoodsDetailCommand extends BaseCommand {

    private GoodsDetailCore core;

    public GoodsDetailCommand(GoodsDetailCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getGoodsDetailUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Kept in the core's map after the call; a second run() overwrites it.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("goods_detail"));
            map.put("param_body", core.getMap());
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取商品详情   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions thrown while preparing or starting the request reach the core as errors.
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
            Logger.i("Litest", "获取商品详情返回的数据为   " + object.toString());
            if (!(object instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new GoodsBean());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) object;
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // E.g. code 0 with message m becomes core.onFinish(0, m, new GoodsBean()).
            if (code != 1) {
                core.onFinish(code, resultBean.getMessage(), new GoodsBean());
                return;
            }
            Object data = resultBean.getData();
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new GoodsBean());
                return;
            }
            Map<String, Object> listMap = (Map<String, Object>) data;
            // The data is a single goods map, parsed directly rather than as a list, then passed
            // with code 1.
            core.onFinish(1, resultBean.getMessage(), GoodsBean.Companion.parse(listMap));
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }

}
