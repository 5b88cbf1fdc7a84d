/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the delivering intent to
 * IWXAPI.handleIntent, which then calls onReq or onResp on this activity. An authorization
 * response of type 1 is rebroadcast inside this app's package with action "wechat_entry" and the
 * code under "wechatAuthCode", and then the activity finishes. For other response types it stays
 * open.
 */
package com.vallerix.proj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vallerix.proj.R;
import com.vallerix.proj.tools.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_wxentryentry);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return the newest intent, not the one that created
		// the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.d("Litest", "WXEntryActivity 微信返回数据  onPayFinish, errCode = " + resp.errCode + "  type " + resp.getType());
		// 1: authorization (SendAuth) response
		if (resp.getType() == 1) {
			String wechatAuthCode = ((SendAuth.Resp) resp).code;
			Logger.i("Litest", "微信返回数据    " + resp.toString());
			Intent intent = new Intent();
			intent.putExtra("wechatAuthCode", wechatAuthCode);
			intent.setAction("wechat_entry");
			// Restricting the broadcast to this package keeps the auth code from reaching
			// receivers in other apps.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			finish();
		}
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		default:
			break;
		}
	}
}
