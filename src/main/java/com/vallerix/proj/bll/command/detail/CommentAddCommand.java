/*
 * Sends the add-comment request and reduces its reply to a status code and message for
 * CommentAddCore. run builds a POST form request from the core's parameter map, adds a checkInfo
 * entry to it, and hands the request to DataAccess along with an inner listener. The listener
 * passes start and error events straight to the core. A reply that is not a map is reported as -1,
 * and otherwise the parsed result code decides the outcome.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.CommentAddCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加商品评价（包括图片）接口   <Br/> <Br/>
 */

public class CommentAddCommand extends BaseCommand{
    private CommentAddCore core;
    public CommentAddCommand(CommentAddCore core){
        this.core = core;
    }
    @Override
    public void run() {

        try {
            String url = NetConfig.INSTANCE.getCommentAddUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            (core.getMap()).put("checkInfo", PublicTools.getChecKInfo("add_comment"));
            // checkInfo is written into the core's own map before that map goes under param_body,
            // so the posted form carries it along with the caller's fields.
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "添加商品评价（包括图片）接口   提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            // The listener is attached before start, so the core receives this request's start,
            // error and finish events.
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Failures while building or starting the request go to the same onError as network
            // failures, so the core has one error path.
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
            Logger.i("Litest", "添加商品评价（包括图片）接口返回的数据为   " + o.toString());
            if(!(o instanceof Map)){
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> map = (Map<String, Object>)o;
            ResultBean resultBean = ResultBean.Companion.parse(map);
            int key = resultBean.getCode();
            // Only code 1 counts as success. For example, a parsed code of 0 reaches the core as 0
            // with the server's message.
            if(key != 1){
                core.onFinish(key, resultBean.getMessage());
                return;
            }
            Object obj = resultBean.getData();
            if(!(obj instanceof Map)){
                // key is 1 here, so a reply whose data is not a map is reported the same way as a
                // normal success.
                core.onFinish(key, resultBean.getMessage());
                return;
            }
            Map<String, Object> data = (Map<String, Object>)obj;
            core.onFinish(1, resultBean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> map) {

            core.onStart(map);
        }
    }
}
