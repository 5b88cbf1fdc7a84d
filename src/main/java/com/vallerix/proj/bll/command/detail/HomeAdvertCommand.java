/*
 * Fetches the home page advert pictures and delivers them to a HomeAdvertCore as a code, a message
 * and a list of AdvertPictureBean. Unlike the POST commands, run() sends a GET with no param_body,
 * so the checkInfo value travels in the URL itself. A listener passes start and error events
 * straight to the core. It parses the finished response and reports -1 with a format message when
 * the result is not a map or its data is not a list.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.AdvertPictureBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.HomeAdvertCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdvertCommand extends BaseCommand {

    private HomeAdvertCore core;

    public HomeAdvertCommand(HomeAdvertCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            //1.准备参数
            //将其格式化为键值对
            String url = NetConfig.INSTANCE.getHomeAdvertUrl();
            HashMap<String, Object> map = new HashMap<>();
            // checkInfo is joined with "&" onto the configured URL, so it is added after any query
            // parameters that URL already carries.
            url+="&checkInfo="+PublicTools.getChecKInfo("ad_index");
            map.put("access_url", url);
            map.put("method", NetAccess.Method.GET);
            map.put("content_type", NetAccess.ContentType.FORM);

            //2.开启线程
            DataAccess path = DataAccess.getInstance();
            Logger.i("Litest","获取头部广告图片    "+ "提交的数据为"+map.toString());
            //3.设置任务参数
            path.setRequsetMap(map);
            //4.设置框架回调接口
            path.setOnAccessListener(new MyOnAccessListener());
            //5.启动任务
            path.start();
        } catch (Exception e) {
            // Any exception while preparing or starting the GET is reported to the core instead of
            // escaping run().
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
            Logger.i("Litest","获取头部广告图片 "+ "的数据为   "+ result.toString());
            if (!(result instanceof Map)) {
                core.onFinish(-1, "数据格式不对",new ArrayList<AdvertPictureBean>());
                return;
            }
            Map<String, Object> resMap = (Map<String, Object>) result;
            ResultBean resData = ResultBean.Companion.parse(resMap);

            int code = resData.getCode();
            // A non-1 code stops here with the server's message and an empty list, so every finish
            // call in this listener hands the core a list.
            if (code != 1) {
                core.onFinish(code, resData.getMessage(),new ArrayList<AdvertPictureBean>());
                return;
            }
            Object data = resData.getData();
            if (!(data instanceof List)) {
                core.onFinish(-1, "数据格式不对", new ArrayList<AdvertPictureBean>());
                return;
            }

            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            List<AdvertPictureBean> list = new ArrayList<>();

            // An empty data list still finishes with code 1 and an empty picture list.
            if (listMap != null && listMap.size()!=0) {
                for (Map<String, Object> cityMap : listMap) {
                    list.add(AdvertPictureBean.Companion.parse(cityMap));
                }
            }

            core.onFinish(1, resData.getMessage(), list);
        }


        @Override
        public void onStart(Map<String, Object> params) {
            core.onStart(params);
        }
    }
}
