/*
 * STAND-IN for the WeChat SDK: the API object. A request is handed to the WeChat app
 * (package com.tencent.mm) as an intent whose extras carry the request; WeChat answers by starting
 * the app's entry activity with the extras that handleIntent reads.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored, so WeChat's signing certificate is never checked as the WeChat
     * SDK checks it when true.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Bundle extras = new Bundle();
                req.toBundle(extras);
                extras.putString("wx_app_id", registered != null ? registered : appId);
                extras.putString("wx_caller", context.getPackageName());
                try {
                    context.startActivity(new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE)
                            .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_command_type")) {
                    return false;
                }
                BaseResp resp;
                switch (intent.getIntExtra("wx_command_type", 0)) {
                    case SendAuth.TYPE:
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra("wx_auth_code");
                        resp = auth;
                        break;
                    case SendMessageToWX.TYPE:
                        resp = new SendMessageToWX.Resp();
                        break;
                    default:
                        // A pay answer (type 5) comes as a plain BaseResp, not the SDK's PayResp.
                        resp = new BaseResp(intent.getIntExtra("wx_command_type", 0));
                }
                resp.errCode = intent.getIntExtra("wx_err_code", BaseResp.ErrCode.ERR_OK);
                resp.errStr = intent.getStringExtra("wx_err_str");
                resp.transaction = intent.getStringExtra("wx_transaction");
                // Every intent is taken as an answer; the SDK also hands WeChat's own requests to
                // onReq, never called here.
                handler.onResp(resp);
                return true;
            }
        };
    }
}
