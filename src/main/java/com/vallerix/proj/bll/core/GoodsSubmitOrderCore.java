/*
 * Callback contract whose finish hook hands back its result as a String-to-Object map rather than
 * a bean.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

public interface GoodsSubmitOrderCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,Map<String,Object> map);
	public void onStart(Map<String,Object> map);
}
