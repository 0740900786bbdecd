// Stand-in for the QQ connect SDK's Tencent entry (the SDK is not served): a plain share service that
// takes the share request as the SDK does, keeps it, and answers the app's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class Tencent {
    /** The last share request handed to shareToQQ (what the QQ app would have received). */
    public static Bundle lastShare;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Shares a web page to a QQ chat, or to Qzone when cflag is 1 (the SDK's auto-open-Qzone flag).
     * As in the SDK, a request without targetUrl is refused through onError; otherwise the request
     * is kept and onComplete runs on the main thread.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "targetUrl is empty", null));
                }
            });
            return;
        }
        lastShare = new Bundle(params);
        lastShare.putString("appid", appId);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }

    /**
     * The SDK hands a QQ activity result to the listener; this stand-in starts no QQ activity, so
     * there is never one of its results to take.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
