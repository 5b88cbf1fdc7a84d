/*
 * Callback contract whose finish hook carries a code, a message and a raw String payload rather
 * than a bean.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

public interface RegisterCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,String data);
	public void onStart(Map<String,Object> map);
}
