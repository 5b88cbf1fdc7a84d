/*
 * Sends the login form, stores the returned user profile and the submitted password through
 * SharedPreFerencesTools, then hands a parsed UserInfoBean to LoginCore. run builds the request
 * from the core's parameter map plus a checkInfo entry. It logs a copy of that map with the
 * password masked, then starts the DataAccess from getInstance with an inner listener. On finish,
 * a non-map reply, a code other than 1 or non-map data each end with an empty UserInfoBean. Only a
 * successful reply writes the stored preferences, and it writes them before the core is notified.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bean.UserInfoBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.LoginCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.HashMap;
import java.util.Map;

/**
 * @fileName LoginCommand
 * @description 登录命令
 */
public class LoginCommand extends BaseCommand {
    private LoginCore core;

    public LoginCommand(LoginCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getLoginUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("login"));
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            // 日志中隐藏密码
            Map<String, Object> logParams = new HashMap<>(core.getMap());
            // A copy is masked because the real map is the request body; masking it in place would
            // send three asterisks as the password.
            if (logParams.containsKey("password")) {
                logParams.put("password", "***");
            }
            Logger.i("Litest", "用户登录     提交的数据为    " + logParams.toString());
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
            Logger.i("Litest", "用户登录返回的数据为   " + result.toString());
            if (!(result instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new UserInfoBean());
                return;
            }

            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean bean = ResultBean.Companion.parse(resMap);

            int code = bean.getCode();
            // Failed logins leave every stored preference untouched, since all the writes below
            // come after this return.
            if (code != 1) {
                core.onFinish(code, bean.getMessage(), new UserInfoBean());
                return;
            }

            Object data = bean.getData();
            if (!(data instanceof Map)) {
                core.onFinish(-1, "数据格式不对", new UserInfoBean());
                return;
            }

            Map<String, Object> dataMap = (Map<String, Object>) data;
            // id becomes the stored user id, and the mobile field is saved twice, once as the
            // phone number and once as the account name.
            SharedPreFerencesTools.setUserId(MapUtil.getInt(dataMap, "id"));
            SharedPreFerencesTools.setPhoneNo(MapUtil.getString(dataMap, "mobile"));
            SharedPreFerencesTools.setAccount(MapUtil.getString(dataMap, "mobile"));
            // The stored password comes from the submitted request map, not from the reply, and is
            // cast to String, so a non-string value there throws ClassCastException in this
            // callback.
            if (core.getMap().containsKey("password")) {
                String password = ((String) core.getMap().get("password")).toString();
                SharedPreFerencesTools.setPass(password);
            }
            // When the avatar or nickname key is absent, the stored value is reset to an empty
            // string, so values left by an earlier login are not kept.
            if (dataMap.containsKey("avatar")) {
                SharedPreFerencesTools.setUserPhotoPath(MapUtil.getString(dataMap, "avatar"));
            } else {
                SharedPreFerencesTools.setUserPhotoPath("");
            }
            if (dataMap.containsKey("nickname")) {
                String nickNameStr = MapUtil.getString(dataMap, "nickname");
                // The four-letter text null is stored as an empty name, the same result as a
                // missing nickname key.
                if(nickNameStr.equals("null")){
                    nickNameStr = "";
                }
                SharedPreFerencesTools.setUserName(nickNameStr);
            } else {
                SharedPreFerencesTools.setUserName("");
            }
            // Member type falls back to 0 when idtype is absent; MyIdTypeCommand later overwrites
            // this same preference.
            if (dataMap.containsKey("idtype")) {
                SharedPreFerencesTools.setMemberType(MapUtil.getInt(dataMap, "idtype"));
            } else {
                SharedPreFerencesTools.setMemberType(0);
            }

            // Called only after all preferences are written, so the core can already read them
            // when it handles success.
            core.onFinish(1, bean.getMessage(), UserInfoBean.Companion.parse(dataMap));

        }

        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
