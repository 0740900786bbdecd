/*
 * Receives WeChat SDK callbacks for this app. onCreate and onNewIntent pass the launching intent
 * to an IWXAPI built with the configured app id, and the SDK reports back through onReq or onResp
 * on this activity. A successful authorization response is stored on the application singleton,
 * and a failed one is counted as a tracking event. The activity finishes for response types 1 and
 * 2 only.
 */
package com.lanririo.guimi.aif.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.aif.R;
import com.lanririo.guimi.util.MTACountUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        api = WXAPIFactory.createWXAPI(this, Define.wechatAppId, false);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent being handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // response type 2: nothing to handle, just close
        if (resp.getType() == 2) {
            finish();
        }
        // response type 1: authorization result
        if (resp.getType() == 1) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Only error code ERR_OK reaches the store; the cast relies on type 1
                    // responses being SendAuth responses.
                    GuimiApplication.getInstance().setResp((SendAuth.Resp) resp);
                    break;
                default:
                    MTACountUtil.trackEvent(this, "weixin", "fail");
                    break;
            }
            // Runs after both success and failure, so the activity never stays open after an
            // authorization result.
            finish();
        }
    }
}
