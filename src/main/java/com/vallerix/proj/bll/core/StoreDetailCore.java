/*
 * Callback contract whose finish hook delivers a code, a message and one ShopBean, alongside a map
 * getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.ShopBean;

import java.util.Map;

public interface StoreDetailCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,ShopBean shopBean);
	public void onStart(Map<String,Object> map);
}
