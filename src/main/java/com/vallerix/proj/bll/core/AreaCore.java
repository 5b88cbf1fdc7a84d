/*
 * Callback contract whose map getter returns String-to-String entries while onStart takes
 * String-to-Object, and whose finish hook delivers AreaBean lists.
 */
package com.vallerix.proj.bll.core;

import com.vallerix.proj.bean.AreaBean;

import java.util.List;
import java.util.Map;

public interface AreaCore {
	public Map<String,String> getMap();
	public void onError(Exception e);
	public void onFinish(int code,String message,List<AreaBean> list);
	public void onStart(Map<String,Object> map);
}
