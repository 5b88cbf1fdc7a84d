/*
 * Callback contract whose finish hook delivers a code, a message and one LogisticsBean, alongside
 * a map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.LogisticsBean;

import java.util.Map;

public interface LogisticsCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,LogisticsBean logisticsBean);
	public void onStart(Map<String,Object> map);
}
