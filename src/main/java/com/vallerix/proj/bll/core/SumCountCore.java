/*
 * Callback contract whose finish hook delivers a code, a message and one SumCountBean, alongside a
 * map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.SumCountBean;

import java.util.Map;

public interface SumCountCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,SumCountBean sumCountBean);
	public void onStart(Map<String,Object> map);
}
