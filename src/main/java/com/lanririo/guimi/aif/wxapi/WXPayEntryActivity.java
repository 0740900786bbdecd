/*
 * Relays WeChat payment results: each incoming intent, whether at creation or on reuse, goes to an
 * IWXAPI with the PayProcessor singleton as event handler, and the activity finishes straight
 * after.
 */
package com.lanririo.guimi.aif.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanririo.guimi.processor.impl.PayProcessor;

public class WXPayEntryActivity extends Activity {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), PayProcessor.getInstance());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the intent now being handled.
        setIntent(intent);
        api.handleIntent(intent, PayProcessor.getInstance());
        finish();
    }

}
