/*
 * Callbacks for fetching default withdrawal details: a parameter map, start, error, and a finish
 * with a code, a message and a result map.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

/**
 * 获取默认提现信息
 */

public interface WithdrawalDefaultCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message, Map<String, Object> resMap);

}
