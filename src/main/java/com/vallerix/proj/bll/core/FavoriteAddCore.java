/*
 * Callback contract whose finish hook carries a code, a message and a plain int favoriteId rather
 * than a bean.
 */
package com.vallerix.proj.bll.core;

import java.util.Map;

public interface FavoriteAddCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,int favoriteId);
	public void onStart(Map<String,Object> map);
}
