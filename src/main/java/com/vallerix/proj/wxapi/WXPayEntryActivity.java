/*
 * Handles WeChat pay callbacks: the delivering intent goes to IWXAPI.handleIntent, which calls
 * onResp. Only a response of type 5 is acted on. With errCode 0, it shows a success toast and
 * broadcasts action "wechat_pay_entry". With -1 it shows a failure toast, and with -2 a cancel
 * toast. Any type-5 response finishes the activity.
 */
package com.vallerix.proj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vallerix.proj.R;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.view.ToastView;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_pay_result);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the callback just handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        Logger.i("Litest", "微信返回数据 ");
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.d("Litest", "WXPayEntryActivity  微信返回数据  onPayFinish, errCode = " + resp.errCode + "  type " + resp.getType());
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
                ToastView.ToastShow(this,"微信支付成功",Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                // Despite the extra's name, the value put here is the integer errCode, which is
                // always 0 in this branch.
                intent.putExtra("wechatAuthCode", resp.errCode);
                intent.setAction("wechat_pay_entry");
                sendBroadcast(intent);
			} else if (resp.errCode == -1) {
                ToastView.ToastShow(this,"微信支付失败",Toast.LENGTH_SHORT);
			} else if (resp.errCode == -2) {
                ToastView.ToastShow(this,"已取消支付",Toast.LENGTH_SHORT);
			}

			// Runs for every pay response, including errCodes with no toast.
			finish();
		}
	}
}
