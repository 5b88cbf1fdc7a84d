/*
 * Callback contract whose finish hook delivers a code, a message and a list of RecruitBean
 * entries, alongside a map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.RecruitBean;

import java.util.List;
import java.util.Map;

public interface MyRecruitListCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,List<RecruitBean> list);
	public void onStart(Map<String,Object> map);
}
