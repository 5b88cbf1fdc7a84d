/*
 * Callback contract whose finish hook delivers a code, a message and one RecruitBean, alongside a
 * map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.RecruitBean;

import java.util.Map;

public interface MyRecruitCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,RecruitBean recruitBean);
	public void onStart(Map<String,Object> map);
}
