/*
 * Callback contract whose finish hook delivers a code, a message and a list of BidBean entries,
 * alongside a map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.BidBean;

import java.util.List;
import java.util.Map;

public interface BidListCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,List<BidBean> list);
	public void onStart(Map<String,Object> map);
}
