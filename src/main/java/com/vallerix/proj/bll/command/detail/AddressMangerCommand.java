/*
 * Runs address requests by POSTing the core's parameter map to the address endpoint; the log text
 * names add, edit, delete and list. run() adds checkInfo to that map, wraps it with the URL,
 * method and content type, and starts the shared DataAccess with a listener. On finish, the
 * listener checks the response shape and code. It then reads dotype again from the same core map
 * to decide whether the data should be a list of addresses. Every onFinish call here passes a
 * list, which is a fresh empty one on each failure and on write operations.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.AddressBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.AddressManagerCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressMangerCommand extends BaseCommand {
    /**
     * Supplies the request parameters and receives the callbacks; its dotype entry is read both
     * when the request is sent and when the response comes back.
     */
    private AddressManagerCore core;

    public AddressMangerCommand(AddressManagerCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getAddressUrl();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            // checkInfo is added before the map goes under param_body, so it is sent along with
            // the caller's parameters.
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("my_address"));
            map.put("param_body", core.getMap());
            // 获得数据管理器实例
            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "地址管理(添加、修改、删除、获取列表)接口   提交的数据为    " + map.toString());
            // 设置数据请求参数
            dataAccess.setRequsetMap(map);
            // 设置数据访问监听器
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            // 使用管理器，获取数据
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are reported like network
            // errors.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onStart(Map<String, Object> requestMap) {
            core.onStart(requestMap);
        }

        @Override
        public void onError(Exception exception) {
            core.onError(exception);
        }

        @Override
        public void onFinish(Object data) {
            Logger.i("Litest", "地址管理(添加、修改、删除、获取列表)接口返回的数据为   " + data.toString());
            if (!(data instanceof Map)) {
                // Failures still pass an empty list, so the three-argument callback keeps the same
                // shape for every outcome.
                core.onFinish(-1, "数据格式不对", new ArrayList<>());
                return;
            }
            final Map<String, Object> resMap = (Map<String, Object>) data;
            // 解析结果
            ResultBean result = ResultBean.Companion.parse(resMap);
            // 结果值
            int code = result.getCode();
            // Any code other than 1 is passed on with the server's message and no addresses.
            if (code != 1) {
                core.onFinish(code, result.getMessage(), new ArrayList<>());
                return;
            }
            // For dotype add, del or edit, the data is not parsed and the core gets code 1 with an
            // empty list. Any other dotype value, such as a list request, falls through to parsing
            // the data as addresses.
            if(MapUtil.getString(core.getMap(),"dotype").equals("add")||MapUtil.getString(core.getMap(),"dotype").equals("del")||MapUtil.getString(core.getMap(),"dotype").equals("edit")){
                core.onFinish(1, result.getMessage(), new ArrayList<>());
            }else {
                Object obj = result.getData();
                // 判断类型
                if (!(obj instanceof List)) {
                    // A code of 1 with a data field that is not a list is still reported as -1.
                    core.onFinish(-1, "数据格式不对", new ArrayList<>());
                    return;
                }
                // 强制类型转换
                final List<Map<String, Object>> dataMap = (List<Map<String, Object>>) obj;
                // 解析、存储数据
                final List<AddressBean> retList = new ArrayList<>();
                for (Map<String, Object> tmpMap : dataMap) {
                    AddressBean request = AddressBean.Companion.parse(tmpMap);
                    retList.add(request);
                }
                // Addresses reach the core in the server's order, one AddressBean per entry; an
                // empty server list gives code 1 with an empty result.
                core.onFinish(1, result.getMessage(), retList);
            }
        }
    }
}
