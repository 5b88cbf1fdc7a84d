/*
 * Callback contract whose finish hook delivers a code, a message and one MessageBean, alongside a
 * map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.MessageBean;

import java.util.Map;

public interface AnnounceDetailCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,MessageBean bean);
	public void onStart(Map<String,Object> map);
}
