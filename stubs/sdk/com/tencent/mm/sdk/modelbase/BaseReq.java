// Stand-in for the WeChat SDK (sign-in and billing service): a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent with {@code IWXAPI.sendReq}. Its type says which kind of request it is.
 */
public abstract class BaseReq {

    /** The app's own tag for the request; the response carries it back. */
    public String transaction;

    public abstract int getType();

    /** Whether the request carries every field it needs to be sent. */
    public abstract boolean checkArgs();
}
