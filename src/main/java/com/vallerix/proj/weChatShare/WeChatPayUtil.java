/*
 * Hands WeChat login and payment requests to the WeChat SDK through IWXAPI. Each method creates
 * and registers an API object, fills in a request and sends it. sendReq only reports whether the
 * handoff to WeChat succeeded, so the result of the login or payment itself does not come back
 * through these methods. A failed handoff is only logged, and the caller is not told.
 */
package com.vallerix.proj.weChatShare;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vallerix.proj.tools.Logger;

/**
 * 微信登录与微信支付：向微信发送请求，结果由 wxapi.WXEntryActivity（登录，广播 "wechat_entry"）
 * 和 wxapi.WXPayEntryActivity（支付，广播 "wechat_pay_entry"）收到后转给调用方
 */
public class WeChatPayUtil {

    private static final String TAG = "WeChatPayUtil";

    /** 微信 APPID（与 wxapi 下两个入口 Activity 中的一致） */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 微信登录：发送授权请求（scope 为 snsapi_userinfo），授权码由 WXEntryActivity 广播回来
     */
    public static void weChatAuth(Context context) {
        // The third argument turns off the SDK's signature check for this API object.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value is sent with the request and comes back with the response. The timestamp
        // makes it different for each attempt.
        req.state = "wechat_login_" + System.currentTimeMillis();
        if (!api.sendReq(req)) {
            Logger.e(TAG, "微信登录请求发送失败");
        }
    }

    /**
     * 微信支付：用服务端返回的预支付订单参数发起支付，结果由 WXPayEntryActivity 处理
     */
    public static void weChatPay(Context context, String prepayId, String appId, String timeStamp,
            String packageValue, String nonceStr, String partnerId, String sign) {
        // Payment registers and sends with the appId passed in, not APP_ID. The payment therefore
        // runs under whichever app id the order parameters carry.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        // Every field is copied as given. The sign must match the other values exactly, so none of
        // them may be changed here.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        if (!api.sendReq(req)) {
            Logger.e(TAG, "微信支付请求发送失败");
        }
    }
}
