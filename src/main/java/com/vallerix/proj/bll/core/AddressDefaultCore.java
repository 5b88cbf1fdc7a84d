/*
 * Callback contract with a map getter, start and error hooks, and a finish hook that carries only
 * a code and a message.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

public interface AddressDefaultCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message);
	public void onStart(Map<String,Object> map);
}
