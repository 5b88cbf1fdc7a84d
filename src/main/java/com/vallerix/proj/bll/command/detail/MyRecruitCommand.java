/*
 * Submits the recruit form held by MyRecruitCore as a form-encoded POST and reports the result
 * back to that core. run() puts a checkInfo value into the core's own parameter map and sends that
 * same map as the request body, together with URL, method and content type. It then hands the
 * request to DataAccess with the inner listener attached. The listener forwards start and error
 * events unchanged and turns the raw response into a code, a message and a RecruitBean for
 * core.onFinish. The core's map is shared state: it is the body that gets sent, and it is also
 * where the listener later reads dotype to decide whether a bean is parsed.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.RecruitBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.MyRecruitCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class MyRecruitCommand extends BaseCommand {
    private MyRecruitCore core;

    public MyRecruitCommand(MyRecruitCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getMyRecruitAddUrl();

            HashMap<String, Object> map = new HashMap<>();

            //添加其他信息
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //生成验证参数checkInfo
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_recruit"));

            //添加要提交的数据
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "添加求职信息    提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            // The request map and the listener are both set before start(), so the call has them
            // when it begins.
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Failures while building the request, such as from the config or checkInfo, reach the
            // same onError as network failures.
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
            Logger.i("Litest", "添加求职信息返回的数据为   " + o.toString());
            // A response that is not a map is reported as -1 with a format-error message and a
            // null bean. Every other failure path here passes an empty RecruitBean instead.
            if (!(o instanceof Map)) {
                core.onFinish(-1, "数据格式不对", null);
            } else {
                Map<String, Object> map = (Map<String, Object>) o;
                ResultBean result = ResultBean.Companion.parse(map);
                int code = result.getCode();
                // Any code other than 1 is passed through with the server's message; for example,
                // code 0 gives onFinish(0, message, empty bean).
                if (code != 1) {
                    core.onFinish(code, result.getMessage(), new RecruitBean());
                } else if (MapUtil.getString(core.getMap(), "dotype").equals("add") ||
                        MapUtil.getString(core.getMap(), "dotype").equals("edit")) {
                    // For dotype add or edit, the data field is never read, and an empty
                    // RecruitBean goes back with code 1.
                    core.onFinish(1, result.getMessage(), new RecruitBean());
                } else {
                    // Any other dotype expects data to be a single map, which is parsed into the
                    // RecruitBean that is returned.
                    Object mapData = result.getData();
                    if (!(mapData instanceof Map)) {
                        core.onFinish(-1, "数据格式不对", new RecruitBean());
                    } else {
                        Map<String, Object> data = (Map<String, Object>) mapData;
                        core.onFinish(1, result.getMessage(), RecruitBean.Companion.parse(data));
                    }
                }
            }
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }
}
