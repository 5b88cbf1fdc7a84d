/*
 * Callbacks for loading VIP plan types: a parameter map, start, error, and a finish that carries a
 * code, a message and a VipTypeBean list.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.VipTypeBean;

import java.util.List;
import java.util.Map;

/**
 * Vip开通类型
 */

public interface VipTypeCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message, List<VipTypeBean> datas);

}
