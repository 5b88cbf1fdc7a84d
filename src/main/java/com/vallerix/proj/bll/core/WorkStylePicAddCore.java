/*
 * Callbacks for adding a work picture: a parameter map, start, error, and a finish that carries
 * only a code and a message.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

/**
 * 我的作品添加
 */
public interface WorkStylePicAddCore {

    public Map<String, Object> getMap();

    public void onStart(Map<String, Object> map);

    public void onError(Exception e);

    public void onFinish(int code, String message);

}
