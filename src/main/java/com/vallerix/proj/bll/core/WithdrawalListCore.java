/*
 * Callbacks for the withdrawal list: a parameter map, start, error, and a finish with a code, a
 * message, a summed amount and a WithdrawalBean list.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.WithdrawalBean;

import java.util.List;
import java.util.Map;

/**
 * 提现列表
 */

public interface WithdrawalListCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message, double sumPrice, List<WithdrawalBean> list);

}
