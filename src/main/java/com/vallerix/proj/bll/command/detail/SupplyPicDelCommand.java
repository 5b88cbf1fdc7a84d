/*
 * Asks for a supply picture to be deleted with a form-encoded POST and reports only a code and
 * message to a SupplyPicDelCore. run adds a checkInfo value for del_picture to the core's
 * parameter map, sends that map as the body, and starts a DataAccess. The inner listener forwards
 * start and error events to the core. On finish it checks the reply and its data before calling
 * the core's two-argument onFinish, so no parsed object reaches the core.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.DictBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.SupplyPicDelCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplyPicDelCommand extends BaseCommand {

    /**
     * Shared by run and the non-static inner listener, so the deletion result is reported to the
     * core that supplied the parameters.
     */
    private SupplyPicDelCore core;
    public SupplyPicDelCommand(SupplyPicDelCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            // ①获取本地化URL
            String url = NetConfig.INSTANCE.getSupplyPictureDelUrl();
            // ②得到参数
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);                                       // 请求url
            map.put("method", NetAccess.Method.POST);                         // POST提交方式
            map.put("content_type", NetAccess.ContentType.FORM);              // 以表单数据格式提交

            // The checkInfo value is added to the core's map in place, and that map is sent as the
            // request body, so the picture to delete must already be in it.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("del_picture"));
            map.put("param_body",core.getMap());
            // ②得到数据访问对象
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","供求删除图片接口    提交的数据为    "+map.toString());
            access.setRequsetMap(map);                                          // 设置请求数据
            access.setOnAccessListener(new MyOnAccessListener());               // 设置数据访问监听器
            // ③启动异步加载数据
            access.start();
        } catch (Exception e) {
            // A failure while preparing or starting the request reaches the core through onError.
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
            Logger.i("Litest","供求删除图片接口返回的数据为   "+result.toString());
            // A reply that is not a Map is reported as -1 with the fixed format message.
            if (!(result instanceof Map)) {                                     // 返回数据格式不对
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean rb = ResultBean.Companion.parse(resMap);                 // 解析返回参数结果
            int code = rb.getCode();                                            // 得到返回的码值
            // Any code other than 1 is forwarded with the server's message; for example, code 0
            // gives onFinish(0, message).
            if (code != 1) {                                                    // 不成功
                core.onFinish(code, rb.getMessage());
            } else {                                                            // 成功
                Object objData = rb.getData();                                  // 得到返回的数据部分
                // With code 1, the data must still be a List; otherwise the result becomes -1
                // instead of 1.
                if (!(objData instanceof List)) {                            // 格式不对
                    core.onFinish(-1, "数据格式不对");
                    return;
                }
                List<Map<String, Object>> listMap = (List<Map<String, Object>>) objData;
                ArrayList<DictBean> list = new ArrayList<DictBean>();
                for (Map<String, Object> map : listMap) {
                    list.add(DictBean.Companion.parse(map));
                }
                core.onFinish(1, rb.getMessage());
            }
        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
