/*
 * Sends a delete-picture request. run posts the core's parameter map, tagged with a del_picture
 * checkInfo, as a form POST through DataAccess. The nested listener relays start and error events,
 * and on finish reports the server's code and message. Nothing from the reply data is parsed.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.WorkStylePicDelCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;

import java.util.HashMap;
import java.util.Map;

public class WorkStylePicDelCommand extends BaseCommand {
	private WorkStylePicDelCore core;

	public WorkStylePicDelCommand(WorkStylePicDelCore core) {
		this.core = core;
	}

	@Override
	public void run() {
		try{
			String url = NetConfig.INSTANCE.getWorkStylePicDelUrl();
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("access_url", url);
			requestMap.put("method", NetAccess.Method.POST);
			requestMap.put("content_type", NetAccess.ContentType.FORM);


			// The checkInfo entry is stored in the core's own map, so it remains there after the
			// request is sent.
			core.getMap().put("checkInfo",PublicTools.getChecKInfo("del_picture"));
			requestMap.put("param_body", core.getMap());
			DataAccess access = DataAccess.getInstance();
			Logger.i("Litest", "工作风采删除图片     提交的数据为    "+requestMap.toString());
			access.setRequsetMap(requestMap);
			access.setOnAccessListener(new MyOnAccessListener());
			access.start();
		}catch(Exception e){
			// Any exception raised before or during start is reported through core.onError, the
			// same method the listener uses.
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
			Logger.i("Litest", "工作风采删除图片返回的数据为   "+arg0.toString());

			// A non-map reply is reported as code -1 with the local format-error message.
			if (!(arg0 instanceof Map)) {
				core.onFinish(-1, "数据格式不对");
				return;
			}

			Map<String, Object> map = (Map<String, Object>) arg0;
			ResultBean bean= ResultBean.Companion.parse(map);

			int code = bean.getCode();

			// Both branches hand the server code straight to the core, so a successful delete
			// reports code 1.
			if (code != 1) {
				core.onFinish(code, bean.getMessage());
				return;
			}

			core.onFinish(code, bean.getMessage());
		}

		@Override
		public void onStart(Map<String, Object> arg0) {
			core.onStart(arg0);
		}

	}
}
