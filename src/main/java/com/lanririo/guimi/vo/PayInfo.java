/*
 * Carries a WeChat pay order. fromJson copies the server-signed wx_pay fields as strings, and
 * genWxPayReq moves them one to one into the SDK's PayReq. The values pass through unchanged
 * because the server computed sign over them.
 */
package com.lanririo.guimi.vo;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * A WeChat pay order as the server signs it.
 */
public class PayInfo {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;

    /** The order from the server's wx_pay object; an empty order when there is none. */
    public static PayInfo fromJson(JSONObject wxPay) {
        // Created before the null check, so a missing wx_pay gives an order with all fields null
        // instead of a null result.
        PayInfo info = new PayInfo();
        if (wxPay != null) {
            info.appid = wxPay.optString("appid");
            info.partnerid = wxPay.optString("partnerid");
            info.prepayid = wxPay.optString("prepayid");
            // The JSON key is "package", a Java keyword, so the field is named packageValue.
            info.packageValue = wxPay.optString("package");
            info.noncestr = wxPay.optString("noncestr");
            info.timestamp = wxPay.optString("timestamp");
            info.sign = wxPay.optString("sign");
        }
        return info;
    }

    public BaseReq genWxPayReq() {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        return req;
    }
}
