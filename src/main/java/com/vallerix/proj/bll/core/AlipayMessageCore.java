/*
 * Callback contract whose finish hook delivers a code, a message and a single GoodsBean, alongside
 * a map getter and start and error hooks.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.GoodsBean;

import java.util.Map;

public interface AlipayMessageCore {
	public Map<String,Object> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,GoodsBean goodsBean);
	public void onStart(Map<String,Object> map);
}
