/*
 * Fetches the VIP category list from the server. run builds a form POST request whose body is the
 * core's own parameter map plus a checkInfo entry, hands it to DataAccess with a listener, and
 * returns without waiting for a reply. The listener forwards start and error events to the core.
 * On finish it turns the response data into VipTypeBean objects before calling core.onFinish.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bean.VipTypeBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.VipTypeCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipTypeCommand extends BaseCommand {
	/**
	 * Supplies the request parameters through getMap and receives the start, finish and error
	 * callbacks.
	 */
	private VipTypeCore core;

	public VipTypeCommand(VipTypeCore core) {
		this.core = core;
	}

	@Override
	public void run() {
		// Exceptions thrown while building or starting the request go to core.onError, the same
		// method the listener uses for access errors.
		try{
			String url = NetConfig.INSTANCE.getVipCagegoryUrl();
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("access_url", url);
			requestMap.put("method", NetAccess.Method.POST);
			requestMap.put("content_type", NetAccess.ContentType.FORM);


			core.getMap().put("checkInfo",PublicTools.getChecKInfo("vip_category"));
			requestMap.put("param_body", core.getMap());
			DataAccess access = DataAccess.getInstance();
			Logger.i("Litest", "vip分类获取接口    提交的数据为    "+requestMap.toString());
			access.setRequsetMap(requestMap);
			access.setOnAccessListener(new MyOnAccessListener());
			access.start();
		}catch(Exception e){
			core.onError(e);
		}
	}

	private class MyOnAccessListener implements DataAccess.OnAccessListener {

		@Override
		public void onError(Exception arg0) {
			core.onError(arg0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onFinish(Object arg0) {
			Logger.i("Litest", "vip分类获取接口返回的数据为   "+arg0.toString());

			if (!(arg0 instanceof Map)) {
				// Failures pass an empty list rather than null, so the core gets a list on each
				// finish path.
				core.onFinish(-1, "数据格式不对",new ArrayList<VipTypeBean>());
				return;
			}

			Map<String, Object> map = (Map<String, Object>) arg0;
			ResultBean bean= ResultBean.Companion.parse(map);

			int code = bean.getCode();

			// 1、统一处理没有请求成功的状态码
			if (code != 1) {
				core.onFinish(code, bean.getMessage(), new ArrayList<VipTypeBean>());
				return;
			}

			Object data = bean.getData();
			// 因为是不确定参数，所以进行了判断
			if (!(data instanceof List)) {
				core.onFinish(-1, "数据格式不对", new ArrayList<VipTypeBean>());
				return;
			}

			List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
			ArrayList<VipTypeBean> list=new ArrayList<>();
			// Elements are parsed in response order, e.g. a data array of three maps gives three
			// beans. An empty array still reports code 1 with an empty list.
			for(Map<String, Object> mapBean:listMap){
				list.add(VipTypeBean.Companion.parse(mapBean));
			}
			core.onFinish(1, bean.getMessage(), list);
		}

		@Override
		public void onStart(Map<String, Object> arg0) {
			core.onStart(arg0);
		}

	}
}
