/*
 * Fetches the user's recruit list with a form-encoded POST and delivers it to MyRecruitListCore as
 * a list of RecruitBean. run() adds a checkInfo value to the core's parameter map and sends that
 * map as the request body through DataAccess, with the inner listener registered. The listener
 * relays start and error events to the core. On finish it converts the response into a status
 * code, a message and a list. Every branch passes a list, empty on failure, never null.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.RecruitBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.MyRecruitListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRecruitListCommand extends BaseCommand {
    private MyRecruitListCore core;

    public MyRecruitListCommand(MyRecruitListCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getMyRecruitListUrl();

            HashMap<String, Object> map = new HashMap<>();

            //添加其他信息
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //生成验证参数checkInfo
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("recruit_list"));

            //添加要提交的数据
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "我的求职列表     提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions while preparing or starting the request are reported the same way as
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
            Logger.i("Litest", "我的求职列表返回的数据为   " + o.toString());
            // A response that is not a map yields -1, a format-error message and an empty list.
            if (!(o instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
            } else {
                Map<String, Object> map = (Map<String, Object>) o;
                ResultBean result = ResultBean.Companion.parse(map);
                int code = result.getCode();
                // A code other than 1 keeps the server's code and message and comes with an empty
                // list.
                if (code != 1) {
                    core.onFinish(code, result.getMessage(), new ArrayList<RecruitBean>());
                } else {
                    Object mapData = result.getData();
                    // On success, data must be a list; missing or non-list data is reported as -1
                    // even though the server returned 1.
                    if (!(mapData instanceof List)) {
                        core.onFinish(-1, "数据格式不对", new ArrayList<RecruitBean>());
                    } else {
                        List<Map<String, Object>> data = (List<Map<String, Object>>) mapData;
                        ArrayList<RecruitBean> list = new ArrayList<>();
                        // Each element is cast to a map and parsed in order, so the result keeps
                        // the server's order. An empty data list gives code 1 with an empty list.
                        for (Map<String, Object> bMap : data) {
                            list.add(RecruitBean.Companion.parse(bMap));
                        }
                        core.onFinish(1, result.getMessage(), list);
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
