/*
 * Submits user feedback and reports a code and message to a FeedBackCore. run() puts a checkInfo
 * entry into the core's parameter map and sends it as a POST form request through DataAccess. It
 * also registers a listener that relays start and error events. Unlike the other requests here,
 * success is code 0, and no response data reaches the core.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.FeedBackCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class FeedBackCommand extends BaseCommand {


    private FeedBackCore core;

    public FeedBackCommand(FeedBackCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getFeedBackUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Stored in the core's own map, so it persists on the core and is replaced on the next
            // run.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("add_fankui"));
            map.put("param_body", core.getMap());
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "提交意见反馈    提交的数据为" + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {
        @Override
        public void onError(Exception e) {
            core.onError(e);
        }

        @Override
        public void onFinish(Object object) {
            Logger.i("Litest", "意见反馈返回的数据为   " + object.toString());
            if (!(object instanceof Map)) {
                // A response that is not a map is reported as code -1 with a fixed format-error
                // message.
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) object;
            ResultBean resultBean = ResultBean.Companion.parse(resMap);
            int code = resultBean.getCode();
            // Any code other than 0, including 1, is passed through as the result, e.g. (1, m).
            if (code != 0) {
                core.onFinish(code, resultBean.getMessage());
                return;
            }
            resultBean.getData();
            core.onFinish(0, resultBean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }

}
