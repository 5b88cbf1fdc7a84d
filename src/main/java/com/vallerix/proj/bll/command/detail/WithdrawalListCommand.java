/*
 * Fetches the withdrawal list for the saved address together with a total. run posts the core's
 * map with checkInfo and adr_id added. The listener splits the response data into a count and a
 * list of WithdrawalBean objects. Each failure path reports a count of 0.00 along with the code
 * and message.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bean.WithdrawalBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.WithdrawalListCore;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawalListCommand extends BaseCommand {
	private WithdrawalListCore core;

	public WithdrawalListCommand(WithdrawalListCore core) {
		this.core = core;
	}

	@Override
	public void run() {
		try{
			String url = NetConfig.INSTANCE.getWithdrawalListUrl();
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("access_url", url);
			requestMap.put("method", NetAccess.Method.POST);
			requestMap.put("content_type", NetAccess.ContentType.FORM);

			core.getMap().put("checkInfo",PublicTools.getChecKInfo("cash_list"));
			// adr_id is read from saved preferences at call time, so it follows the most recently
			// stored address.
			core.getMap().put("adr_id", SharedPreFerencesTools.getAddressId());
			requestMap.put("param_body", core.getMap());
			DataAccess access = DataAccess.getInstance();
			Logger.i("Litest", "待结算列表   提交的数据为    "+requestMap.toString());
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
			Logger.i("Litest", "待结算列表列表返回的数据为   "+arg0.toString());

			if (!(arg0 instanceof Map)) {
				core.onFinish(-1, "数据格式不对",0.00,null);
				return;
			}

			Map<String, Object> map = (Map<String, Object>) arg0;
			ResultBean bean= ResultBean.Companion.parse(map);
			int code = bean.getCode();
			if (code != 1) {
				// A server code other than 1 is passed through unchanged with a zero count and an
				// empty list.
				core.onFinish(code, bean.getMessage(), 0.00,new ArrayList<WithdrawalBean>());
				return;
			}

			Object data = bean.getData();

			if (!(data instanceof Map)) {
				core.onFinish(-1, "数据格式不对",0.00,new ArrayList<WithdrawalBean>());
				return;
			}

			Map<String, Object> dataMap=(Map<String, Object>) data;
			// The total is read from the count key of the data map and passed to the core as a
			// double.
			double counts=MapUtil.getDouble(dataMap,"count");
			// cash_list is fetched untyped and checked below. A missing or non-list value still
			// succeeds with code 1 and an empty list, alongside the count.
			Object cashList=MapUtil.get(Object.class,dataMap,"cash_list");
			ArrayList<WithdrawalBean> list=new ArrayList<>();

			if(cashList instanceof List){
				List<Map<String, Object>> listMap = (List<Map<String, Object>>) cashList;
				// Entries are parsed in response order, e.g. two maps in cash_list give two beans
				// in the same order.
				for(Map<String, Object> mapBean:listMap){
					list.add(WithdrawalBean.Companion.parse(mapBean));
				}
			}

			core.onFinish(1, bean.getMessage(),counts,list);
		}

		@Override
		public void onStart(Map<String, Object> arg0) {
			core.onStart(arg0);
		}

	}
}
