/*
 * Sends a request to add a partner company picture and reports only a code and a message to
 * PartnerPicAddCore. run() puts checkInfo into the core's parameter map and sends that map as the
 * form-encoded POST body through DataAccess, with the inner listener attached. The listener
 * forwards start and error events. On finish it ignores any data field and calls the two-argument
 * onFinish.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.PartnerPicAddCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述: 添加加盟商企业图片
 */
public class PartnerPicAddCommand extends BaseCommand {
    private PartnerPicAddCore core;

    public PartnerPicAddCommand(PartnerPicAddCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getPartnerPicAddUrl();

            HashMap<String, Object> map = new HashMap<>();

            //添加其他信息
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            //生成验证参数checkInfo
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("pic_partner"));

            //添加要提交的数据
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "加盟商企业图片添加     提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions while preparing or starting the request reach the same onError as request
            // failures.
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
            Logger.i("Litest", "加盟商企业图片添加返回的数据为   " + o.toString());
            // A response that is not a map gives -1 and a format-error message.
            if (!(o instanceof Map)) {
                core.onFinish(-1, "数据格式不对");
            } else {
                Map<String, Object> map = (Map<String, Object>) o;
                ResultBean result = ResultBean.Companion.parse(map);
                int code = result.getCode();
                // Both branches pass the same values, because code is 1 in the else. For example,
                // code 0 gives onFinish(0, message) and code 1 gives onFinish(1, message).
                if (code != 1) {
                    core.onFinish(code, result.getMessage());
                } else {
                    core.onFinish(1, result.getMessage());
                }
            }
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }
    }
}
