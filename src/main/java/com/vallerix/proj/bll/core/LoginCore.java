/*
 * Callback contract whose map getter returns String-to-String entries while onStart takes
 * String-to-Object, and whose finish hook delivers one UserInfoBean.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.UserInfoBean;

import java.util.Map;

public interface LoginCore {
	public Map<String,String> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,UserInfoBean userInfoBean);
	public void onStart(Map<String,Object> map);
}
