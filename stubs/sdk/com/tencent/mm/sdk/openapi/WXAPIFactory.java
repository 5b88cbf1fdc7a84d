// Stand-in for the WeChat SDK (sign-in and billing service): makes IWXAPI handles.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the app's handle on WeChat for the given app id.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** checkSignature has no effect: there is no WeChat app whose signature could be checked. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }
}
