/*
 * Callback contract whose finish hook delivers a code, a message and one JoinApplyBean, alongside
 * a map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.JoinApplyBean;

import java.util.Map;

public interface PartnerApplyCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,JoinApplyBean joinApplyBean);
	public void onStart(Map<String,Object> map);
}
