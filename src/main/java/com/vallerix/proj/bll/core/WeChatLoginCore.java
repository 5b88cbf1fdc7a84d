/*
 * Callbacks for WeChat login: a parameter map, start, error, and a finish that carries only a code
 * and a message.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

/**
 * 微信登录接口
 */
public interface WeChatLoginCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message);

}
