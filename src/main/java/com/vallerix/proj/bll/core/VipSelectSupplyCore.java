/*
 * Callbacks for a VIP buyer viewing supply: a parameter map, start, error, and a finish with only
 * a code and a message.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

/**
 * 采购Vip查看供应
 */

public interface VipSelectSupplyCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message);

}
