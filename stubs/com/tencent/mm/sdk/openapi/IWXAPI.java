/*
 * STAND-IN for the WeChat SDK (com.tencent.mm.sdk, the sign-in, share and pay service): requests go
 * to the WeChat app as an intent; its answer comes back to the app's entry activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
