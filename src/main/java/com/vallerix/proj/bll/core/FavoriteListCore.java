/*
 * Callback contract whose finish hook delivers untyped results as a list of String-to-Object maps
 * instead of beans.
 */
package com.vallerix.proj.bll.core;

import java.util.List;
import java.util.Map;

public interface FavoriteListCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,List<Map<String,Object>> list);
	public void onStart(Map<String,Object> map);
}
