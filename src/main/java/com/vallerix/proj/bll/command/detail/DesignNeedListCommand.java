/*
 * Loads the design-demand list and passes a status code, a message and a list of MyDemandBean to
 * DesignNeedListCore. run adds a checkInfo entry and the stored address id to the core's parameter
 * map, posts the map as a form through DataAccess, and registers an inner listener. The listener
 * passes start and error events to the core unchanged. On finish it parses the reply with
 * ResultBean and maps each data element to a MyDemandBean. Each failure outcome comes with a new
 * empty list, so the core never has to handle null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyDemandBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.DesignNeedListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取设计需求列表 <Br/> <Br/>
 */

public class DesignNeedListCommand extends BaseCommand{
    private DesignNeedListCore core;
    public DesignNeedListCommand(DesignNeedListCore core){
        this.core = core;
    }
    @Override
    public void run() {

        try {
            String url = NetConfig.INSTANCE.getDesignNeedListUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            (core.getMap()).put("checkInfo", PublicTools.getChecKInfo("design_need"));
            (core.getMap()).put("adr_id", SharedPreFerencesTools.getAddressId());
            // adr_id comes from shared preferences at request time and replaces any adr_id already
            // in the core's map, so the list follows the currently saved address.
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取设计师简历（分类地区复合查询）列表>>>   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions while building or starting the request go to the same onError used for
            // network errors.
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
            Logger.i("Litest", "获取设计师简历（分类地区复合查询）>>>列表返回的数据为   " + o.toString());
            if(!(o instanceof Map)){
                // A reply that is not a map is reported as -1 with the format-error message.
                core.onFinish(-1, "数据格式不对", new ArrayList<MyDemandBean>());
                return;
            }
            Map<String, Object> map = (Map<String, Object>)o;
            ResultBean resultBean = ResultBean.Companion.parse(map);
            int key = resultBean.getCode();
            if(key != 1){
                core.onFinish(key, resultBean.getMessage(), new ArrayList<MyDemandBean>());
                return;
            }
            Object obj = resultBean.getData();
            if(!(obj instanceof List)){
                // Code 1 with data that is not a list is turned into -1, so a reported success
                // always carries a parsed list.
                core.onFinish(-1, "数据格式不对", new ArrayList<MyDemandBean>());
                return;
            }
            List<Map<String, Object>> datas = (List<Map<String, Object>>)obj;
            ArrayList<MyDemandBean> list = new ArrayList<>();
            // Each element is cast to a map. For example, two maps in data produce a two-bean list
            // reported with code 1, and an empty data list reports success with no beans. An
            // element that is not a map throws ClassCastException out of this callback.
            for(Map<String, Object> map2 : datas){
                MyDemandBean bean = MyDemandBean.Companion.parse(map2);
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
