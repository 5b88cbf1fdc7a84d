/*
 * Loads the designer resume list and delivers a status code, a message and a list of ResumeBean to
 * DesignListCore. run completes the core's parameter map with a checkInfo entry and the address id
 * saved in shared preferences, then posts it as a form through DataAccess with an inner listener
 * attached. The listener passes start and error events to the core. On finish it parses the reply
 * with ResultBean and converts each data element into a ResumeBean. Every failure branch hands
 * over a new empty list rather than null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bean.ResumeBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.DesignListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取设计师简历（分类地区复合查询）列表 <Br/> <Br/>
 */

public class DesignListCommand extends BaseCommand{
    private DesignListCore core;
    public DesignListCommand(DesignListCore core){
        this.core = core;
    }
    @Override
    public void run() {

        try {
            String url = NetConfig.INSTANCE.getDesignListUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            (core.getMap()).put("checkInfo", PublicTools.getChecKInfo("design_list"));
            (core.getMap()).put("adr_id", SharedPreFerencesTools.getAddressId());
            // adr_id is read from shared preferences on every run, so a newly stored address
            // applies to the next request. It also replaces any adr_id the caller put in the
            // core's map.
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取设计师简历（分类地区复合查询）列表   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions while preparing or starting the request take the same onError path as
            // network failures.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception e) {
            core.onError(e);

        }

        @Override
        public void onFinish(Object o) {
            Logger.i("Litest", "获取设计师简历（分类地区复合查询）列表返回的数据为   " + o.toString());
            if(!(o instanceof Map)){
                // A reply that is not a map becomes -1 with the format-error message.
                core.onFinish(-1, "数据格式不对", new ArrayList<ResumeBean>());
                return;
            }
            Map<String, Object> map = (Map<String, Object>)o;
            ResultBean resultBean = ResultBean.Companion.parse(map);
            int key = resultBean.getCode();
            if(key != 1){
                core.onFinish(key, resultBean.getMessage(), new ArrayList<ResumeBean>());
                return;
            }
            Object obj = resultBean.getData();
            if(!(obj instanceof List)){
                // Code 1 with data that is not a list is reported as -1, so success always carries
                // a parsed list.
                core.onFinish(-1, "数据格式不对", new ArrayList<ResumeBean>());
                return;
            }
            List<Map<String, Object>> datas = (List<Map<String, Object>>)obj;
            ArrayList<ResumeBean> list = new ArrayList<>();
            // Each element must be a map. For example, data of three maps gives a three-bean list
            // under code 1, while an element that is not a map throws ClassCastException out of
            // this callback.
            for(Map<String, Object> map2 : datas){
                ResumeBean bean = ResumeBean.Companion.parse(map2);
                list.add(bean);
            }
            core.onFinish(1, resultBean.getMessage(), list);
        }

        @Override
        public void onStart(Map<String, Object> map) {

            core.onStart(map);
        }
    }
}
