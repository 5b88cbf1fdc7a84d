/*
 * Requests the full set of job categories and reports the outcome to an HrJobTypeCore. run() posts
 * the core's parameter map as a form body after adding a checkInfo value, with no address id. The
 * listener forwards start and error events to the core. On finish it calls the core with only a
 * code and a message. The code is -1 for a badly shaped response, the server's own code on
 * failure, and 1 on success.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.DictBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.HrJobTypeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取求职信息所有分类列表
 */

public class HrJobTypeCommand extends BaseCommand {

    private HrJobTypeCore core;

    public HrJobTypeCommand(HrJobTypeCore core){
        this.core=core;
    }

    @Override
    public void run() {
        try {
            //将其格式化为键值对
            String url = NetConfig.INSTANCE.getHrJobTypeUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Only checkInfo is added here; unlike the list commands, this request carries no
            // adr_id.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("hr_job_cat"));
            map.put("param_body", core.getMap());
            //2.开启线程
            DataAccess path = DataAccess.getInstance();
            Logger.i("Litest","获取简历所有分类列表   "+ "提交的数据为    "+map.toString());
            //3.设置任务参数
            path.setRequsetMap(map);
            //4.设置框架回调接口
            path.setOnAccessListener(new MyOnAccessListener());
            //5.启动任务
            path.start();
        } catch (Exception e) {
            // Errors while preparing or launching the request go straight to the core's onError.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception error) {
            core.onError(error);
        }

        @Override
        public void onFinish(Object result) {
            Logger.i("Litest","获取简历所有分类列表返回的数据为   "+ result.toString());
            if (!(result instanceof Map)) {
                // This core's onFinish takes just a code and a message, so every outcome is
                // reported without a list.
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean resData = ResultBean.Companion.parse(resMap);

            int code = resData.getCode();
            // Any code other than 1 is passed on together with the server's message.
            if (code != 1) {
                core.onFinish(code, resData.getMessage());
                return;
            }
            Object data = resData.getData();
            // A data value that is not a list, including null, is reported as -1.
            if (!(data instanceof List)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }

            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<DictBean> list = new ArrayList<>();

            for (Map<String, Object> map : listMap) {
                list.add(DictBean.Companion.parse(map));
            }

            core.onFinish(1, resData.getMessage());
        }


        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }

}
