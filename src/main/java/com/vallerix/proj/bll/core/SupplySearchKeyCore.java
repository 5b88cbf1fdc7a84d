/*
 * Callbacks for a supply keyword search: a parameter map, start, error, and a finish that carries
 * a code, a message and a MyDemandBean list.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.MyDemandBean;

import java.util.List;
import java.util.Map;

/**
 * 供应说明：搜索关键字
 */
public interface SupplySearchKeyCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message, List<MyDemandBean> datas);

}
