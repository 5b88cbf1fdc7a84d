/*
 * Callback contract whose finish hook delivers a code, a message and one ResumeBean, alongside a
 * map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.ResumeBean;

import java.util.Map;

public interface MyResumeCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,ResumeBean resumeBean);
	public void onStart(Map<String,Object> map);
}
