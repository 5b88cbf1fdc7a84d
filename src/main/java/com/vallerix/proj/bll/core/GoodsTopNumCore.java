/*
 * Callback contract whose map getter returns String-to-String entries while onStart takes
 * String-to-Object, and whose finish hook delivers GoodsBean lists.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.GoodsBean;

import java.util.List;
import java.util.Map;

public interface GoodsTopNumCore {
	public Map<String,String> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,List<GoodsBean> list);
	public void onStart(Map<String,Object> map);
}
