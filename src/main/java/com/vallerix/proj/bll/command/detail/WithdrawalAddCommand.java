/*
 * Submits a new withdrawal entry. run posts the core's parameter map, tagged with an add_cash
 * checkInfo, as a form request through DataAccess, and the listener reports the outcome. Only a
 * code and message reach the core. The data object is checked for being a map, but its contents
 * are never read.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.WithdrawalAddCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalAddCommand extends BaseCommand {
	private WithdrawalAddCore core;

	public WithdrawalAddCommand(WithdrawalAddCore core) {
		this.core = core;
	}

	@Override
	public void run() {
		try{
			String url = NetConfig.INSTANCE.getWithdrawalAddUrl();     //添加体现地址
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("access_url", url);
			requestMap.put("method", NetAccess.Method.POST);
			requestMap.put("content_type", NetAccess.ContentType.FORM);

			// The checkInfo entry is written into the core's map itself, so it stays there after
			// the call and a second run overwrites it.
			core.getMap().put("checkInfo",PublicTools.getChecKInfo("add_cash"));
			requestMap.put("param_body", core.getMap());
			DataAccess access = DataAccess.getInstance();
			Logger.i("Litest","待结算提交接口   提交的数据为    "+requestMap.toString());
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
			Logger.i("Litest", "待结算提交接口返回的数据为   "+arg0.toString());

			// A reply that is not a map is reported as code -1 with the local format-error
			// message.
			if (!(arg0 instanceof Map)) {
				core.onFinish(-1, "数据格式不对");
				return;
			}

			Map<String, Object> map = (Map<String, Object>) arg0;
			ResultBean bean= ResultBean.Companion.parse(map);

			int code = bean.getCode();

			// 1、统一处理没有请求成功的状态码
			if (code != 1) {
				core.onFinish(code, bean.getMessage());
				return;
			}

			Object data = bean.getData();

			// 因为是不确定参数，所以进行了判断
			if (!(data instanceof Map)) {
				// Success also needs map-shaped data, so a list or null data value gives -1 even
				// when the server code was 1.
				core.onFinish(-1, "数据格式不对");
				return;
			}

			// Code 1 is passed explicitly; it equals the server code checked above.
			core.onFinish(1, bean.getMessage());
		}

		@Override
		public void onStart(Map<String, Object> arg0) {
			core.onStart(arg0);
		}

	}
}
