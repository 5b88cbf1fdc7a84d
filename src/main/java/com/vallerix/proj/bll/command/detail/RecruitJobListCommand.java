/*
 * Loads the recruitment list. run posts the core's parameter map as a form with a checkInfo entry
 * keyed "recruit_job_list". The listener parses each element of the response's data list into a
 * MyDemandBean. Results go to core.onFinish with a code, a message and a list. Failures deliver an
 * empty list, with -1 for a malformed response or data that is not a list, and the server's code
 * otherwise. Start and transport errors are passed on unchanged.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyDemandBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.RecruitJobListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//获取招聘信息列表
public class RecruitJobListCommand extends BaseCommand {
    /**
     * Supplies the request parameters and receives every callback.
     */
    private RecruitJobListCore core;

    public RecruitJobListCommand(RecruitJobListCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getRecruitListUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Uses the key "recruit_job_list" instead of "recruit_job", matching this command's
            // separate list URL.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("recruit_job_list"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 设置请求参数
            Logger.i("Litest", "添加招聘信息/修改招聘信息/获取招聘信息1   提交的数据为    " + map.toString());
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
            Logger.i("Litest", "添加招聘信息/修改招聘信息/获取招聘信息返回的数据为   " + obj.toString());
            //请求完成

            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<MyDemandBean>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) obj;
            ResultBean bean = ResultBean.Companion.parse(resMap);
            int code = bean.getCode();
            // For example, server code 0 with a message reaches the core as (0, message, empty
            // list).
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), new ArrayList<MyDemandBean>());
                return;
            }
            Object object = bean.getData();
            if (!(object instanceof List)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<MyDemandBean>());
                return;
            }
            // Elements are cast to Map only while the loop runs; a non-map element throws
            // ClassCastException, which is not caught here.
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) object;
            ArrayList<MyDemandBean> list = new ArrayList<>();
            // The server's order is kept; an empty data list gives code 1 with an empty list.
            for (Map<String, Object> map : listMap) {
                list.add(MyDemandBean.Companion.parse(map));
            }
            core.onFinish(1, bean.getMessage(), list);
        }

        @Override
        public void onError(Exception e) {
            //请求失败
            core.onError(e);
        }
    }
}
