/*
 * Saves edited profile details by posting the core's map with the "edit_self" check value. On a
 * code-1 reply whose data is a map, it copies fields from that map into shared preferences: the
 * session cookie, user id, phone number, account, city name and city code. It then reports code 1.
 * A reply or data of the wrong shape gives -1, and a non-1 code is passed through with the server
 * message. Start and transport errors are forwarded to the same core.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.ChangeUserInfoCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.HashMap;
import java.util.Map;

//修改个人信息
public class ChangeUserInfoCommand extends BaseCommand {

    /**
     * Supplies the request parameters and receives every callback.
     */
    private ChangeUserInfoCore core;

    public ChangeUserInfoCommand(ChangeUserInfoCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getChangeUserInfoUrl();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            core.getMap().put("checkInfo", PublicTools.getChecKInfo("edit_self"));

            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.i("Litest","修改个人资料" + "     " + "提交的数据为    " + map.toString());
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
            Logger.i("Litest","修改个人资料" + "返回的数据为   " + results.toString());
            if (!(results instanceof Map<?, ?>)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> map = (Map<String, Object>) results;
            ResultBean bean = ResultBean.Companion.parse(map);
            int code = bean.getCode();
            // Non-1 codes reach the core unchanged, and no stored profile value is touched.
            if (code !=1) {
                core.onFinish(code, bean.getMessage());
                return;
            }
            Object data = bean.getData();
            // Success whose data is not a map reports -1 and stores nothing.
            if (!(data instanceof Map<?, ?>)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> _map = (Map<String, Object>) data;
            // The cookie comes from the reply's JSESSIONID field, so a successful edit also
            // replaces the stored session value. The six writes run one after another before
            // onFinish.
            SharedPreFerencesTools.setCookieValue(MapUtil.getString(_map, "JSESSIONID"));
            SharedPreFerencesTools.setUserId(MapUtil.getInt(_map, "id"));
            SharedPreFerencesTools.setPhoneNo(MapUtil.getString(_map, "phoneNumber"));
            SharedPreFerencesTools.setAccount(MapUtil.getString(_map, "account"));
            // The city name is taken from "name" and the city code from "seq" in the reply data.
            SharedPreFerencesTools.setCityName(MapUtil.getString(_map, "name"));
            SharedPreFerencesTools.setCityCode(MapUtil.getString(_map, "seq"));
            // All preference writes finish before this call, so the core's handler can read the
            // updated values.
            core.onFinish(1, bean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
            // The log line runs after the core has been told that the request started, and it
            // prints the map handed to onStart.
            Logger.i("Litest","修改个人资料失败" + "       "+"返回的数据为   " + map.toString());
        }

        @Override
        public void onError(Exception ex) {
            core.onError(ex);
        }
    }

}
