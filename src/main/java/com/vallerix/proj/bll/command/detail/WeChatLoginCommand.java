/*
 * Logs in with a WeChat code. run reads the code from the core's map, builds the login URL from
 * it, and posts the core's map with a checkInfo entry and param_name set to jsonStr. On a
 * successful reply the listener saves the session cookie, user id, phone number, account, city
 * name and city code through SharedPreFerencesTools, and only then calls core.onFinish(1, ...).
 * The core can therefore read those stored values as soon as it hears of success. The other finish
 * paths report only a code and a message.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.WeChatLoginCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.HashMap;
import java.util.Map;

public class WeChatLoginCommand extends BaseCommand {
	private WeChatLoginCore core;

	public WeChatLoginCommand(WeChatLoginCore core) {
		this.core = core;
	}

	@Override
	public void run() {
		try{
			// A missing code key makes toString throw here, and the catch below reports that
			// through core.onError before any request is made.
			String path=core.getMap().get("code").toString();
			String url= NetConfig.INSTANCE.getWeChatLoginUrl(path);
			Map<String, Object> requestMap = new HashMap<String, Object>();
			// Only spaces in the built URL are percent-encoded, e.g. a code of "a b" ends the URL
			// with a%20b.
			requestMap.put("access_url", url.replaceAll(" ","%20"));
			requestMap.put("method", NetAccess.Method.POST);
			requestMap.put("content_type", NetAccess.ContentType.FORM);

			core.getMap().put("checkInfo",PublicTools.getChecKInfo("login"));
			requestMap.put("param_body", core.getMap());
			requestMap.put("param_name", "jsonStr");
			DataAccess access = DataAccess.getInstance();
			// the request carries the login code, so only its keys are logged
			Logger.i("Litest", "微信登陆的请求数据为   "+requestMap.keySet().toString());
			access.setRequsetMap(requestMap);
			access.setOnAccessListener(new MyOnAccessListener());
			access.start();
		}catch(Exception e){
			e.printStackTrace();
			core.onError(e);
		}
	}

	private class MyOnAccessListener implements DataAccess.OnAccessListener {

		@Override
		public void onError(Exception arg0) {
			arg0.printStackTrace();
			core.onError(arg0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onFinish(Object arg0) {
			// the response carries the session id, so its content is not logged
			Logger.i("Litest", "微信登陆返回的数据为    "+(arg0 instanceof Map ? ((Map<String, Object>) arg0).keySet().toString() : arg0.toString()));
			if (!(arg0 instanceof Map)) {
				core.onFinish(-1, "数据格式不对");
				return;
			}

			Map<String, Object> map = (Map<String, Object>) arg0;
			ResultBean bean= ResultBean.Companion.parse(map);

			int code = bean.getCode();

			if (code != 1) {
				core.onFinish(code, bean.getMessage());
				return;
			}

			Object data = bean.getData();

			// On success the data value must be a map. Any other shape is reported as -1, and
			// nothing is stored.
			if (!(data instanceof Map)) {
				core.onFinish(-1, "数据格式不对");
				return;
			}

			Map<String, Object> dataMap = (Map<String, Object>) data;
			// Each value overwrites the one saved by an earlier login, and the cookie is written
			// first among them.
			SharedPreFerencesTools.setCookieValue(MapUtil.getString(dataMap,"JSESSIONID"));
			SharedPreFerencesTools.setUserId(MapUtil.getInt(dataMap,"id"));
			SharedPreFerencesTools.setPhoneNo(MapUtil.getString(dataMap,"phoneNumber"));
			SharedPreFerencesTools.setAccount(MapUtil.getString(dataMap,"account"));

			// City name and code come from the same login data map, under the keys name and seq.
			SharedPreFerencesTools.setCityName(MapUtil.getString(dataMap,"name"));
			SharedPreFerencesTools.setCityCode(MapUtil.getString(dataMap,"seq"));
			core.onFinish(1, bean.getMessage());
		}

		@Override
		public void onStart(Map<String, Object> arg0) {
			core.onStart(arg0);
		}
	}
}
