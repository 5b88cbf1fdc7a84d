/*
 * Callback contract whose finish hook delivers a code, a message and a list of BusinessTypeBean
 * entries, alongside a map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.BusinessTypeBean;

import java.util.List;
import java.util.Map;

public interface PartnerTypeCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,List<BusinessTypeBean> businessTypeBeans);
	public void onStart(Map<String,Object> map);
}
