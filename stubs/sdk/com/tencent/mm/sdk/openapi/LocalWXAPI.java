// Stand-in for the WeChat SDK (sign-in and billing service): answers sign-in "not granted" and pay "not paid".
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * There is no WeChat app behind this handle. {@link #sendReq} answers a sign-in request with
 * ERR_AUTH_DENIED (no code) and a pay request with ERR_USER_CANCEL, the way WeChat answers: by
 * starting the app's entry activity ({@code <package>.wxapi.WXEntryActivity} for sign-in,
 * {@code <package>.wxapi.WXPayEntryActivity} for pay) with the answer in the Intent's extras, which
 * {@link #handleIntent} turns back into a {@link BaseResp} for the activity's handler.
 */
class LocalWXAPI implements IWXAPI {

    private static final String TAG = "LocalWXAPI";
    private static final String KEY_COMMAND_TYPE = "wxapi_command_type";

    /** The sign-in answer; the one place it is decided. Nothing in the app changes it. */
    private static int sAuthAnswer = BaseResp.ErrCode.ERR_AUTH_DENIED;
    /** The pay answer; the one place it is decided. Nothing in the app changes it. */
    private static int sPayAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    private final Context mContext;
    private String mAppId;

    LocalWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        mAppId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (mContext == null || mAppId == null || mAppId.length() == 0) {
            Log.w(TAG, "sendReq: no app id registered");
            return false;
        }
        if (req == null || !req.checkArgs()) {
            Log.w(TAG, "sendReq: request lacks fields");
            return false;
        }
        BaseResp resp;
        String entryActivity;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.errCode = sAuthAnswer;
            authResp.errStr = "auth denied";
            authResp.state = ((SendAuth.Req) req).state;
            resp = authResp;
            entryActivity = "WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayResp payResp = new PayResp();
            payResp.errCode = sPayAnswer;
            payResp.errStr = "user cancelled";
            payResp.prepayId = ((PayReq) req).prepayId;
            resp = payResp;
            entryActivity = "WXPayEntryActivity";
        } else {
            Log.w(TAG, "sendReq: unsupported request type " + req.getType());
            return false;
        }
        resp.transaction = req.transaction;

        Bundle extras = new Bundle();
        extras.putInt(KEY_COMMAND_TYPE, resp.getType());
        resp.toBundle(extras);
        String packageName = mContext.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi." + entryActivity);
        intent.putExtras(extras);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendReq: no entry activity " + intent.getComponent());
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(KEY_COMMAND_TYPE)) {
            return false;
        }
        int type = extras.getInt(KEY_COMMAND_TYPE);
        BaseResp[] known = {new SendAuth.Resp(), new PayResp()};
        for (BaseResp resp : known) {
            if (resp.getType() == type) {
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        }
        return false;
    }
}
