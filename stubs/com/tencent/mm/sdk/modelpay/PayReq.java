/* STAND-IN for the WeChat SDK: a payment order handed to WeChat. */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // Unlike the WeChat SDK, only prepayId and sign are bundled.
        bundle.putString("wx_pay_prepay_id", prepayId);
        bundle.putString("wx_pay_sign", sign);
    }
}
