/*
 * Sends an add-to-favorites request and reports the outcome to a FavoriteAddCore. run() takes the
 * core's parameter map and stamps it with a checkInfo value. It wraps the map in a POST form
 * request and hands it to DataAccess with a listener. The listener forwards start and error events
 * to the core and turns the response into a code, a message and an is_favorite integer. Every
 * failure path passes 0 as the third argument, so a server-supplied flag reaches the core only
 * when the code is 1.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.FavoriteAddCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class FavoriteAddCommand extends BaseCommand {

    /**
     * Supplies the request parameters through getMap() and receives every callback; run() and the
     * inner listener both use it.
     */
    private FavoriteAddCore core;

    public FavoriteAddCommand(FavoriteAddCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getFavoriteAddUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Written into the core's own map, so the value stays there after run() returns and a
            // second run() replaces it.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("add_favorite"));
            map.put("param_body", core.getMap());
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "商品或供求添加收藏接口   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Any exception while building or starting the request goes to the same onError path
            // as access errors.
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
            Logger.i("Litest", "商品或供求添加收藏接口返回的数据为   " + object.toString());
            if (!(object instanceof Map)) {
                core.onFinish(-1, "数据格式不对", 0);
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) object;
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // Only code 1 counts as success; e.g. code 0 with message m gives core.onFinish(0, m,
            // 0).
            if (code != 1) {
                core.onFinish(code, resultBean.getMessage(), 0);
                return;
            }
            Object data = resultBean.getData();
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", 0);
                return;
            }
            Map<String, Object> listMap = (Map<String, Object>) data;
            // E.g. data {is_favorite=1} yields core.onFinish(1, message, 1).
            core.onFinish(1, resultBean.getMessage(), MapUtil.getInt(listMap, "is_favorite"));
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }

}
