/*
 * Fetches the partner category list. run builds a POST form request from the core's parameter map
 * plus a checkInfo entry keyed "partner_cat", hands it to the DataAccess instance and registers a
 * listener. The listener passes start and error on to the core. It turns a good response into a
 * list of BusinessTypeBean. Every outcome goes to core.onFinish as a code, a message and a list,
 * and the list is empty on each failure path.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.BusinessTypeBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.PartnerTypeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//获取加盟商类别
public class PartnerTypeCommand extends BaseCommand {
    /**
     * Supplies the request parameters through getMap and receives every callback from the
     * listener.
     */
    private PartnerTypeCore core;

    public PartnerTypeCommand(PartnerTypeCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        // An exception while building or starting the request goes to core.onError instead of
        // escaping run; exceptions thrown later inside the listener are outside this try.
        try {
            String url = NetConfig.INSTANCE.getPartnerTypeUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // The entry is written into the map that getMap returns, and that same map then
            // becomes param_body, so checkInfo is sent together with the core's other parameters.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("partner_cat"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 设置请求参数
            Logger.i("Litest", "加盟商类别     提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            // A new listener is set for each run and registered before start, so no callback fired
            // by start is missed.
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
            Logger.i("Litest", "加盟商类别返回的数据为   " + obj.toString());
            //请求完成

            if (!(obj instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<BusinessTypeBean>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) obj;
            ResultBean bean = ResultBean.Companion.parse(resMap);
            int code = bean.getCode();
            // Only code 1 counts as success; any other server code, for example 0, reaches the
            // core as (0, server message, empty list).
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), new ArrayList<BusinessTypeBean>());
                return;
            }
            Object object = bean.getData();
           // Even with code 1, data that is not a list is reported as -1.
           if (!(object instanceof List)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<BusinessTypeBean>());
                return;
            }
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) object;
            ArrayList<BusinessTypeBean> list = new ArrayList<>();
            // Each element is cast to Map while iterating; a non-map element throws
            // ClassCastException, which is not caught here, and no onFinish follows. An empty data
            // list yields code 1 with an empty list.
            for (Map<String, Object> map : listMap) {
                list.add(BusinessTypeBean.Companion.parse(map));
            }
            core.onFinish(1, bean.getMessage(), list);
        }

        @Override
        public void onError(Exception e) {
            //请求失败
            core.onError(e);
        }
    }
}
