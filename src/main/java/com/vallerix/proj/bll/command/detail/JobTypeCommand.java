/*
 * Requests the list of job categories and reports the outcome code and message to JobTypeCore. run
 * fills a request map with the URL, POST, form encoding and the core's parameter map, after adding
 * a checkInfo entry to it. It then starts the DataAccess from getInstance with an inner listener.
 * That listener relays start and error events directly. On finish it validates the reply: a
 * non-map reply or non-list data gives code -1, a server code other than 1 is passed through with
 * its message, and success reports code 1.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.DictBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.JobTypeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @fileName JobTypeCommand
 * @description 工作类别
 */
public class JobTypeCommand extends BaseCommand {
    private JobTypeCore core;

    public JobTypeCommand(JobTypeCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getJobTypeUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // Written into the core's own map, which is then sent as param_body, so the entry
            // stays in that map after the request.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("job_type"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest", "工作类别    提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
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
            Logger.i("Litest", "工作类别返回的数据为   " + result.toString());
            // Without a map there is no code or message to read, so the fixed format-error text is
            // reported with code -1.
            if (!(result instanceof Map)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }

            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean bean = ResultBean.Companion.parse(resMap);

            int code = bean.getCode();
            // Any code but 1 ends here, carrying the server's own code and message to the core.
            if (code != 1) {
                core.onFinish(code, bean.getMessage());
                return;
            }

            Object data = bean.getData();
            // Data must be a list; a map, a string or null here is reported as -1 with the
            // format-error text.
            if (!(data instanceof List)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }

            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<DictBean> list = new ArrayList<>();
            for (Map<String, Object> map : listMap) {
                list.add(DictBean.Companion.parse(map));
            }

            core.onFinish(1, bean.getMessage());

        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
