/*
 * Loads recruitment postings filtered by category and region and passes them to an
 * HrRecruitListCore as MyDemandBean objects. run() posts the core's parameter map as a form body
 * after putting a checkInfo value and the saved address id into it. It then configures DataAccess
 * with the request and a listener before starting it. The listener forwards start and error events
 * to the core. On finish it parses the standard result wrapper and returns a code, the server's
 * message and a list, which is empty on every failure path.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyDemandBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.HrRecruitListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 招聘信息（分类地区复合查询）列表
 */

public class HrRecruitListCommand  extends BaseCommand {

    /**
     * Set once in the constructor and used by both run() and the inner listener.
     */
    private HrRecruitListCore core;

    public HrRecruitListCommand(HrRecruitListCore core){
        this.core=core;
    }

    @Override
    public void run() {
        try {
            //1.准备参数
            //将其格式化为键值对
            String url = NetConfig.INSTANCE.getHrRecruitUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Both keys are put through core.getMap(), the same call that supplies param_body two
            // lines below.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("hr_recruit_list"));
            core.getMap().put("adr_id", SharedPreFerencesTools.getAddressId());
            map.put("param_body", core.getMap());

            //2.开启线程
            DataAccess path = DataAccess.getInstance();
            Logger.i("Litest","获取招聘信息（分类地区复合查询）列表   "+ "提交的数据为    "+map.toString());
            //3.设置任务参数
            path.setRequsetMap(map);
            //4.设置框架回调接口
            path.setOnAccessListener(new MyOnAccessListener());
            //5.启动任务
            path.start();
        } catch (Exception e) {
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
            Logger.i("Litest","获取招聘信息（分类地区复合查询）列表返回的数据为   "+ result.toString());
            // For example, a response that arrives as a string rather than a map ends here with -1
            // and an empty list.
            if (!(result instanceof Map)) {
                core.onFinish(-1, "数据格式不对",new ArrayList<MyDemandBean>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean resData = ResultBean.Companion.parse(resMap);

            int code = resData.getCode();
            if (code != 1) {
                core.onFinish(code, resData.getMessage(),new ArrayList<MyDemandBean>());
                return;
            }
            Object data = resData.getData();
            // A null or non-list data field is treated as a format error, not as an empty result.
            if (!(data instanceof List)) {
                core.onFinish(-1, "数据格式不对",new ArrayList<MyDemandBean>());
                return;
            }

            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<MyDemandBean> list = new ArrayList<>();

            for (Map<String, Object> map : listMap) {
                list.add(MyDemandBean.Companion.parse(map));
            }

            // Reached only with code 1 and a list-shaped data field; the list holds one
            // MyDemandBean per element.
            core.onFinish(1, resData.getMessage(), list);
        }


        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
