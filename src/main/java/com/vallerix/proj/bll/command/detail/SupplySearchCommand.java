/*
 * Runs a combined category and area search for supply/demand entries with a form-encoded POST and
 * hands a SupplySearchCore a list of MyDemandBean. run adds two entries to the core's parameter
 * map: a checkInfo value for search_supply and the stored address id as adr_id. It then sends that
 * map as the body and starts a DataAccess. The inner listener relays start and error events to the
 * core. On finish it checks the reply's shape and code and parses each element of the data list.
 * Every onFinish outcome delivers a list, empty on any failure.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyDemandBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.SupplySearchCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取供求信息（分类地区复合查询）列表
 */
public class SupplySearchCommand extends BaseCommand {

    /**
     * run and the inner listener share this field, so the result list is delivered to the core
     * that holds the search parameters.
     */
    private SupplySearchCore core;

    public SupplySearchCommand(SupplySearchCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            // ① 获取本地化URL
            String url = NetConfig.INSTANCE.getSupplySearchUrl();

            // ② 得到参数
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);                                       // 请求url
            map.put("method", NetAccess.Method.POST);                         // POST提交方式
            map.put("content_type", NetAccess.ContentType.FORM);              // 以表单数据格式提交

            // Both checkInfo and adr_id are written into the core's own map before it becomes
            // param_body. The stored address id is read at each run, so a changed address takes
            // effect on the next search.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("search_supply"));
            core.getMap().put("adr_id", SharedPreFerencesTools.getAddressId());
            map.put("param_body",core.getMap());
            // ②得到数据访问对象
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","获取供求信息（分类地区复合查询）列表  提交的数据为    "+map.toString());
            access.setRequsetMap(map);                                          // 设置请求数据
            access.setOnAccessListener(new MyOnAccessListener());               // 设置数据访问监听器
            // ③启动异步加载数据
            access.start();
        } catch (Exception e) {
            // Exceptions during setup or from start are reported through the core's onError, the
            // same callback as access failures.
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
            Logger.i("Litest","添加商品评价（包括图片）接口返回的数据为   "+result.toString());
            // A non-Map reply yields code -1 with an empty list.
            if (!(result instanceof Map)) {                                     // 返回数据格式不对
                core.onFinish(-1, "数据格式不对", new ArrayList<MyDemandBean>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean rb = ResultBean.Companion.parse(resMap);                 // 解析返回参数结果
            int code = rb.getCode();                                            // 得到返回的码值
            // Codes other than 1 pass through with the server's message and an empty list, so
            // callers can iterate the result in every case.
            if (code != 1) {                                                    // 不成功
                core.onFinish(code, rb.getMessage(), new ArrayList<MyDemandBean>());
            } else {                                                            // 成功
                Object objData = rb.getData();                                  // 得到返回的数据部分
                // Even with code 1, the data must be a List, or the result becomes -1.
                if (!(objData instanceof List)) {                            // 格式不对
                    core.onFinish(-1, "数据格式不对", new ArrayList<MyDemandBean>());
                    return;
                }
                List<Map<String, Object>> listMap = (List<Map<String, Object>>) objData;
                ArrayList<MyDemandBean> list = new ArrayList<MyDemandBean>();
                // The elements are parsed in order; for example, data with two maps produces two
                // beans, and an empty data list gives code 1 with an empty list.
                for (Map<String, Object> map : listMap) {
                    list.add(MyDemandBean.Companion.parse(map));
                }
                core.onFinish(1, rb.getMessage(), list);
            }
        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
