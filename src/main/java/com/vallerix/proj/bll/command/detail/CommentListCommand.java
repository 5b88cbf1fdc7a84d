/*
 * Fetches the product comment list and gives CommentListCore a status code, a message and a list
 * of EvaluationBean. run posts the core's parameter map, stamped with a checkInfo entry, through
 * DataAccess. The inner listener passes start and error events to the core. On finish it parses
 * the reply with ResultBean and turns each data element into a bean. Every failure branch passes a
 * new empty list, so the core never receives a null list.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.EvaluationBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.CommentListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取商品评价列表接口   <Br/> <Br/>
 */

public class CommentListCommand extends BaseCommand{
    private CommentListCore core;
    public CommentListCommand(CommentListCore core){
        this.core = core;
    }
    @Override
    public void run() {

        try {
            String url = NetConfig.INSTANCE.getCommentListUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            (core.getMap()).put("checkInfo", PublicTools.getChecKInfo("comment_list"));
            // checkInfo goes into the core's map before that map becomes param_body, so it is
            // posted with the caller's fields.
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取商品评价列表接口   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions raised while building or starting the request reach the same onError as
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
            Logger.i("Litest", "获取商品评价列表接口返回的数据为   " + o.toString());
            if(!(o instanceof Map)){
                // A reply that is not a map is reported as -1 with the format-error message.
                core.onFinish(-1, "数据格式不对", new ArrayList<EvaluationBean>());
                return;
            }
            Map<String, Object> map = (Map<String, Object>)o;
            ResultBean resultBean = ResultBean.Companion.parse(map);
            int key = resultBean.getCode();
            if(key != 1){
                core.onFinish(key, resultBean.getMessage(), new ArrayList<EvaluationBean>());
                return;
            }
            Object obj = resultBean.getData();
            if(!(obj instanceof List)){
                // Code 1 with data that is not a list is downgraded to -1, so a reported code 1
                // always comes with a parsed list.
                core.onFinish(-1, "数据格式不对", new ArrayList<EvaluationBean>());
                return;
            }
            List<Map<String, Object>> datas = (List<Map<String, Object>>)obj;
            ArrayList<EvaluationBean> list = new ArrayList<>();
            // Each element is cast to a map. For example, data holding two maps yields a two-bean
            // list under code 1, and empty data still reports success with an empty list. An
            // element that is not a map throws ClassCastException out of this callback.
            for(Map<String, Object> map2 : datas){
                EvaluationBean bean = EvaluationBean.Companion.parse(map2);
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
