/*
 * Submits a head photo change by posting the core's map with the "headpic" check value. On a
 * code-1 reply whose data is a map, it saves the returned "avatar" value as the user photo path
 * and reports code 1. Any other reply shape gives -1, and a non-1 code is passed through with the
 * server message. Start and transport errors are forwarded to the same core.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.ChangeHeadPhotoCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.HashMap;
import java.util.Map;

//修改头像
public class ChangeHeadPhotoCommand extends BaseCommand {

    /**
     * Supplies the request parameters and receives every callback.
     */
    private ChangeHeadPhotoCore core;

    public ChangeHeadPhotoCommand(ChangeHeadPhotoCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getChangeHeaderPhotoUrl();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            // The check value is added to the core's own map, which is the same map sent as the
            // body.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("headpic"));

            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","修改头像" + "     " + "提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            // Failures while building or starting the request reach the core as onError.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onFinish(Object results) {
            Logger.i("Litest","修改头像" + "返回的数据为   " + results.toString());
            if (!(results instanceof Map<?, ?>)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> map = (Map<String, Object>) results;
            ResultBean bean = ResultBean.Companion.parse(map);
            int code = bean.getCode();
            // Non-1 codes reach the core unchanged, and the saved photo path is left as it was.
            if (code != 1) {
                core.onFinish(code, bean.getMessage());
                return;
            }
            Object data = bean.getData();
            // A code-1 reply whose data is not a map is reported as -1 and saves nothing, so the
            // core sees a failure even though the server returned 1.
            if (!(data instanceof Map<?, ?>)) {
                core.onFinish(-1, "数据格式不对");
            } else {
                Map<String, Object> map1 = (Map<String, Object>) data;
                // The path is saved before onFinish, so the core's onFinish handler can already
                // read the new value from preferences.
                SharedPreFerencesTools.setUserPhotoPath(MapUtil.getString(map1, "avatar"));
                core.onFinish(1, bean.getMessage());
            }
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }

        @Override
        public void onError(Exception ex) {
            core.onError(ex);
        }
    }

}
