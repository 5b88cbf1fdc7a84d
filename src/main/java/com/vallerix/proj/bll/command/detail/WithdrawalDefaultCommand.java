/*
 * Loads the default withdrawal details for the saved address. run adds checkInfo and the stored
 * address id to the core's map and posts it as a form request. On success the listener passes the
 * response's data map to the core. Each failure path passes a new empty HashMap instead, so
 * onFinish never hands the core a null map.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.WithdrawalDefaultCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalDefaultCommand extends BaseCommand {
	private WithdrawalDefaultCore core;

	public WithdrawalDefaultCommand(WithdrawalDefaultCore core) {
		this.core = core;
	}

	@Override
	public void run() {
		try{
			String url = NetConfig.INSTANCE.getWithdrawalDefaultUrl();
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("access_url", url);
			requestMap.put("method", NetAccess.Method.POST);
			requestMap.put("content_type", NetAccess.ContentType.FORM);

			core.getMap().put("checkInfo",PublicTools.getChecKInfo("cash_acount"));
			// The address id is read from SharedPreFerencesTools on every run, so a newly saved
			// address is used by the next request.
			core.getMap().put("adr_id", SharedPreFerencesTools.getAddressId());
			requestMap.put("param_body", core.getMap());
			DataAccess access = DataAccess.getInstance();
			Logger.i("Litest", "待结算获取默认值  提交的数据为    "+requestMap.toString());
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
			Logger.i("Litest", "待结算获取默认值返回的数据为   "+arg0.toString());

			if (!(arg0 instanceof Map)) {
				// A non-map reply is reported as code -1 with an empty map, like the bad-data case
				// below.
				core.onFinish(-1, "数据格式不对",new HashMap<String, Object>());
				return;
			}

			Map<String, Object> map = (Map<String, Object>) arg0;
			ResultBean bean= ResultBean.Companion.parse(map);

			int code = bean.getCode();

			// 1、统一处理没有请求成功的状态码
			if (code != 1) {
				core.onFinish(code, bean.getMessage(), new HashMap<String, Object>());
				return;
			}

			Object data = bean.getData();

			// 因为是不确定参数，所以进行了判断
			if (!(data instanceof Map)) {
				core.onFinish(-1, "数据格式不对",new HashMap<String, Object>());
				return;
			}

			// The data map is passed on as the same object the response held, so the core sees
			// exactly the keys the server returned.
			Map<String, Object> listMap = (Map<String, Object>) data;
			core.onFinish(1, bean.getMessage(), listMap);
		}

		@Override
		public void onStart(Map<String, Object> arg0) {
			core.onStart(arg0);
		}

	}
}
