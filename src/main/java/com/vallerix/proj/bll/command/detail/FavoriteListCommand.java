/*
 * Fetches the favorites list and hands the result to a FavoriteListCore. run() adds a checkInfo
 * entry to the core's parameter map and sends it as a POST form request through DataAccess. It
 * also registers a listener that relays start and error events to the core. On finish, the
 * listener checks that the response is a map, that its code is 1 and that its data is a list. Each
 * failure yields code -1 or the server code with an empty list, so the core never receives null
 * for the list.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.CollectionBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.FavoriteListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListCommand extends BaseCommand {

    private FavoriteListCore core;

    public FavoriteListCommand(FavoriteListCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getFavoriteListUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // The entry is stored in the core's map itself and overwrites any value left by an
            // earlier run.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("favorite_list"));
            map.put("param_body", core.getMap());
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "商品或供求收藏列表接口   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Setup failures, including ones thrown by getFavoriteListUrl or getChecKInfo, reach
            // the core through onError.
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
            Logger.i("Litest", "商品或供求收藏列表接口返回的数据为   " + object.toString());
            if (!(object instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) object;
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // A code other than 1 is passed through unchanged with the server's message, e.g. (0,
            // m, []).
            if (code != 1) {
                core.onFinish(code, resultBean.getMessage(), new ArrayList<>());
                return;
            }
            Object data = resultBean.getData();
            if (!(data instanceof List)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            // The cast is unchecked; the elements are not verified to be maps at this point.
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<CollectionBean> beanList = new ArrayList<>();
            for (Map<String, Object> map : listMap) {
                beanList.add(CollectionBean.Companion.parse(map));
            }
            // An empty data list still counts as success: core.onFinish(1, message, []).
            core.onFinish(1, resultBean.getMessage(), listMap);
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }

}
