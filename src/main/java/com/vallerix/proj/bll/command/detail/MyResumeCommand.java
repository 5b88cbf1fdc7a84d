/*
 * Requests resume data for MyResumeCore with a form-encoded POST and returns it as a ResumeBean.
 * run() adds checkInfo to the core's parameter map, sends that map as the body through DataAccess
 * and attaches the inner listener. On finish the listener maps the response to a code, a message
 * and a bean. After a successful parse it may also store the member type locally. It does this by
 * reading dotype and id_type back from the same core map that was sent.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bean.ResumeBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.MyResumeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.HashMap;
import java.util.Map;

public class MyResumeCommand extends BaseCommand {
    private MyResumeCore core;

    public MyResumeCommand(MyResumeCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getMyResumeUrl();

            HashMap<String, Object> map = new HashMap<>();

            //添加其他信息
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //生成验证参数checkInfo
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_resume"));

            //添加要提交的数据
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取简历资料       提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Setup failures go to the same onError as request failures.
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
            Logger.i("Litest", "获取简历资料返回的数据为   " + o.toString());
            if (!(o instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ResumeBean());
            } else {
                Map<String, Object> map = (Map<String, Object>) o;
                ResultBean result = ResultBean.Companion.parse(map);
                int code = result.getCode();
                // Any code other than 1 passes through with an empty ResumeBean.
                if (code != 1) {
                    core.onFinish(code, result.getMessage(), new ResumeBean());
                } else {
                    Object mapData = result.getData();
                    // A success with no data is not an error: code is 1 here, so onFinish gets 1
                    // and an empty bean.
                    if (mapData == null) {
                        core.onFinish(result.getCode(), result.getMessage(), new ResumeBean());
                    } else if (!(mapData instanceof Map)) {
                        core.onFinish(-1, "数据格式不对", new ResumeBean());
                    } else {
                        Map<String, Object> data = (Map<String, Object>) mapData;
                        ResumeBean bean = ResumeBean.Companion.parse(data);
                        // Unless dotype is gain, the id_type that was sent is saved as the member
                        // type before onFinish runs. For example, dotype edit with id_type 2
                        // stores 2 and then reports code 1 with the parsed bean.
                        if (!MapUtil.getString(core.getMap(), "dotype").equals("gain")) {
                            SharedPreFerencesTools.setMemberType(MapUtil.getInt(core.getMap(), "id_type"));
                        }
                        core.onFinish(1, result.getMessage(), bean);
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
