/*
 * Sends a POST form request for supply-and-demand search results and hands the outcome to the core
 * it was built with. run fills the core's parameter map with a check value and the stored address
 * id, wraps it with the URL, method and content type, then starts DataAccess with an inner
 * listener. The listener forwards onStart and onError straight to the core, and onFinish turns the
 * data list of a successful reply into MyDemandBean objects. Every failure path reports through
 * the core, so callers only need to watch the core's callbacks.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyDemandBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.SupplySearchKeyCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取供求信息搜索关键字列表的命令对象
 */
public class SupplySearchKeyCommand extends BaseCommand {

    /**
     * Core that supplies the request parameters and receives every callback; it is set once by the
     * constructor.
     */
    private SupplySearchKeyCore core;

    public SupplySearchKeyCommand(SupplySearchKeyCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {

            String url = NetConfig.INSTANCE.getDemandSearchKeyUrl();

            // Outer request map: access_url, method and content_type describe the call, and
            // param_body carries the form fields.
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //校验信息
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("search_sup"));
            //设置当前的区id
            core.getMap().put("adr_id", SharedPreFerencesTools.getAddressId());

            // param_body holds the map returned by core.getMap, so the two entries just added are
            // sent along with whatever the caller already put there.
            map.put("param_body", core.getMap());

            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "获取供求信息搜索（分类地区复合查询）列表  提交的数据为    " + map.toString());
            access.setRequsetMap(map);

            // The listener and the request map are both set on the instance before start is
            // called.
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();

        } catch (Exception e) {
            // Any exception while building the request or starting access is reported through
            // core.onError; exceptions thrown later inside the listener are not caught here.
            this.core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            SupplySearchKeyCommand.this.core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest", "添加商品评价（包括图片）接口返回的数据为   " + result.toString());
            // A reply that is not a Map cannot be parsed into a ResultBean, so it is reported as
            // code -1 with an empty list.
            if (!(result instanceof Map)) {
                SupplySearchKeyCommand.this.core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            //转换为map集合
            Map<String, Object> resMap = (Map<String, Object>) result;
            //转换为请求结果对象
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // Only code 1 counts as success; for example a code of 0 is passed on unchanged with
            // the server's message and an empty list.
            if (code != 1) {
                //不是请求成功
                SupplySearchKeyCommand.this.core.onFinish(code, resultBean.getMessage(), new ArrayList<>());
                return;
            }
            //成功
            Object data = resultBean.getData();
            if (!(data instanceof List)) {
                /*数据格式不对*/
                SupplySearchKeyCommand.this.core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<MyDemandBean> list = new ArrayList<>();

            // Each element of the data list is parsed into one MyDemandBean, and the beans keep
            // the server's order.
            for (Map<String, Object> map : listMap) {
                list.add(MyDemandBean.Companion.parse(map));
            }

            // Success is reported as code 1 with the parsed beans; an empty data list gives an
            // empty result list.
            SupplySearchKeyCommand.this.core.onFinish(1, resultBean.getMessage(), list);
        }

        @Override
        public void onStart(Map<String, Object> params) {
            SupplySearchKeyCommand.this.core.onStart(params);
        }
    }

}
