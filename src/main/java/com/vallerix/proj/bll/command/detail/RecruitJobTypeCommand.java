/*
 * Requests recruitment job categories. run posts the core's parameter map as a form with a
 * checkInfo entry keyed "recruit_cat". The listener checks the response and parses each data
 * element into a DictBean. core.onFinish receives only a code and a message, so the parsed list
 * stays inside onFinish. The core learns only whether the response was well formed and successful.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.DictBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.RecruitJobTypeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//招聘职位类别获取接口
public class RecruitJobTypeCommand extends BaseCommand {
    /**
     * Supplies the request parameters and receives every callback.
     */
    private RecruitJobTypeCore core;

    public RecruitJobTypeCommand(RecruitJobTypeCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getRecruitTypeUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Put into the core's map before that map becomes param_body.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("recruit_cat"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 设置请求参数
            Logger.i("Litest", "招聘职位类别获取接口   提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onStart(Map<String, Object> reqMap) {
            //开始请求
            core.onStart(reqMap);
        }

        @Override
        public void onFinish(Object obj) {
            Logger.i("Litest", "招聘职位类别获取接口返回的数据为   " + obj.toString());
            //请求完成

            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) obj;
            ResultBean bean = ResultBean.Companion.parse(resMap);
            int code = bean.getCode();
            // Only code 1 continues; any other code goes to the core unchanged with the server
            // message.
            if (code != 1) {
                core.onFinish(code, bean.getMessage());
                return;
            }
            Object object = bean.getData();
            // Data that is not a list is reported as -1 even though the server code was 1.
            if (!(object instanceof List)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) object;
            ArrayList<DictBean> list = new ArrayList<>();
            // Each element must be a Map; any other element type throws ClassCastException, not
            // caught here, and then no onFinish call follows.
            for (Map<String, Object> map : listMap) {
                list.add(DictBean.Companion.parse(map));
            }
            // Reached only after every element has parsed; the core gets code 1 and the server
            // message.
            core.onFinish(1, bean.getMessage());
        }

        @Override
        public void onError(Exception e) {
            //请求失败
            core.onError(e);
        }
    }
}
