/*
 * Callback contract whose finish hook delivers a code, a message and one MyDemandBean, alongside a
 * map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.MyDemandBean;

import java.util.Map;

public interface SupplyMyCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,MyDemandBean bean);
	public void onStart(Map<String,Object> map);
}
