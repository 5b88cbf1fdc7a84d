/*
 * Callbacks for a VIP recharge: a parameter map, start, error, and a finish with a code, a message
 * and a result map.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

/**
 * Vip充值
 */

public interface VipRechargeCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message, Map<String, Object> value);

}
