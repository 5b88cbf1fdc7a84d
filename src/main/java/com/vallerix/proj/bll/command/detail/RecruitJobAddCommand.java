/*
 * Sends a recruitment request by posting the core's parameter map as a form with a checkInfo entry
 * keyed "recruit_job". A successful response's data object is turned into a single MyDemandBean.
 * Every failure path still gives the core a fresh empty MyDemandBean instead of null. The code is
 * -1 for malformed responses and the server's code otherwise.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.MyDemandBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.RecruitJobAddCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

//添加招聘信息/修改招聘信息/获取招聘信息
public class RecruitJobAddCommand extends BaseCommand {
    /**
     * Supplies the parameters and receives every callback.
     */
    private RecruitJobAddCore core;

    public RecruitJobAddCommand(RecruitJobAddCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            // No branch here depends on the parameters: every call uses this one URL and one
            // checkInfo key, and only the core's map differs.
            String url = NetConfig.INSTANCE.getAddRecruitJobUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("recruit_job"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 设置请求参数
            Logger.i("Litest", "添加招聘信息/修改招聘信息/获取招聘信息   提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onStart(Map<String, Object> reqMap) {
            //开始请求
            core.onStart(reqMap);
        }

        @Override
        public void onFinish(Object obj) {
            Logger.i("Litest", "添加招聘信息/修改招聘信息/获取招聘信息返回的数据为   " + obj.toString());
            //请求完成

            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new MyDemandBean());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) obj;
            ResultBean bean = ResultBean.Companion.parse(resMap);
            int code = bean.getCode();
            // Only code 1 goes on to parsing; for example, code 0 reaches the core as (0, server
            // message, empty bean).
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), new MyDemandBean());
                return;
            }
            Object object = bean.getData();
            // Here data must be a single map, not a list as in the list command.
            if (!(object instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new MyDemandBean());
                return;
            }
            Map<String, Object> listMap = (Map<String, Object>) object;
            // Parsed from the data map and delivered with code 1 and the server message.
            core.onFinish(1, bean.getMessage(), MyDemandBean.Companion.parse(listMap));
        }

        @Override
        public void onError(Exception e) {
            //请求失败
            core.onError(e);
        }
    }
}
