/*
 * Sends a form-encoded POST to the supply add URL and reports the outcome to a SupplyMyCore as a
 * MyDemandBean. run tags the core's parameter map with a checkInfo value for my_supply, sends it
 * as the body, and starts a DataAccess. The inner listener relays start and error events to the
 * core. How a success is reported depends on the dotype entry in that same map: add and edit
 * return an empty bean, and any other value needs a Map of data to parse.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyDemandBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.SupplyMyCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class SupplyMyCommand extends BaseCommand {

    /**
     * Used by run to build the request and by the inner listener afterwards, which also reads
     * dotype back from the core's map.
     */
    private SupplyMyCore core;

    public SupplyMyCommand(SupplyMyCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            // ①获取本地化URL
            String url = NetConfig.INSTANCE.getMySupplyAddUrl();
            // ②得到参数
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);                                       // 请求url
            map.put("method", NetAccess.Method.POST);                         // POST提交方式
            map.put("content_type", NetAccess.ContentType.FORM);              // 以表单数据格式提交

            // checkInfo goes into the core's map, which is sent as param_body. The same map is
            // later consulted for dotype, so the core should not replace it between run and the
            // reply.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_supply"));
            map.put("param_body",core.getMap());
            // ②得到数据访问对象
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","发布供求     提交的数据为    "+map.toString());
            access.setRequsetMap(map);                                          // 设置请求数据
            access.setOnAccessListener(new MyOnAccessListener());               // 设置数据访问监听器
            // ③启动异步加载数据
            access.start();
        } catch (Exception e) {
            // Exceptions from building or starting the request go to the core's onError, as access
            // errors do.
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
            Logger.i("Litest","申请加盟商返回的数据为   "+result.toString());
            // A reply that is not a Map is reported as -1 with an empty MyDemandBean.
            if (!(result instanceof Map)) {                                     // 返回数据格式不对
                core.onFinish(-1, "数据格式不对", new MyDemandBean());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean rb = ResultBean.Companion.parse(resMap);                 // 解析返回参数结果
            int code = rb.getCode();                                            // 得到返回的码值
            // Only code 1 counts as success; other codes go to the core with the server's message
            // and an empty bean.
            if (code != 1) {                                                    // 不成功
                core.onFinish(code, rb.getMessage(), new MyDemandBean());
            } else {                                                            // 成功
                // For add or edit, success needs no data, so the reply's data is not read; for
                // example, dotype edit with code 1 yields onFinish(1, message, empty bean). Any
                // other dotype falls through to parsing the data.
                if(MapUtil.getString(core.getMap(),"dotype").equals("add")
                        || MapUtil.getString(core.getMap(),"dotype").equals("edit")){
                    core.onFinish(1, rb.getMessage(), new MyDemandBean());
                }else {
                    Object objData = rb.getData();                                  // 得到返回的数据部分
                    // In the parsing branch, data that is not a Map is reported as -1 even though
                    // the code was 1.
                    if (!(objData instanceof Map)) {                                // 格式不对
                        core.onFinish(-1, "数据格式不对", new MyDemandBean());
                        return;
                    }
                    Map<String, Object> listMap = (Map<String, Object>) objData;
                    core.onFinish(1, rb.getMessage(), MyDemandBean.Companion.parse(listMap));
                }
            }
        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
