// Stand-in for the WeChat SDK (billing service): the answer to a WeChat pay request.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The answer to a {@link PayReq}: errCode ERR_OK only when paid; prepayId names the order.
 */
public class PayResp extends BaseResp {

    private static final String KEY_PREPAY_ID = "wxapi_payresp_prepayid";

    public String prepayId;

    public PayResp() {
    }

    @Override
    public int getType() {
        return PayReq.TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(KEY_PREPAY_ID, prepayId);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString(KEY_PREPAY_ID);
    }
}
