/*
 * Starts Alipay and WeChat payments and turns each SDK's result into PayCallback calls on the main
 * thread. Both pay methods store the callback on the shared singleton before launching, so the
 * most recent caller's callback receives the outcome. Alipay runs its blocking PayTask on a worker
 * thread and posts the mapped status back. WeChat results arrive later through onResp, where this
 * class is the event handler; mall purchases flagged by CsMallContant.isMallPay are also notified
 * there, and the flag is cleared.
 */
package com.lanririo.guimi.processor.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xaa.csmall.util.CsMallContant;
import com.xaa.csmall.util.CsMallPayUtils;
import com.lanririo.guimi.BuildConfig;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.PayInfo;
import com.lanririo.guimi.vo.PayResult;

/**
 * 支付请求处理器
 */
public class PayProcessor implements IWXAPIEventHandler {

    /**
     * Delivers Alipay results from the worker thread onto the UI thread, where the callbacks are
     * expected to run.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static PayProcessor instance;
    private PayCallback callback;
    private String tag = PayProcessor.class.getSimpleName();

    /**
     * Creates the single instance lazily; the synchronized block with a second null check stops
     * two threads from both building it on first use.
     */
    public static PayProcessor getInstance() {
        if (instance == null) {
            synchronized (PayProcessor.class) {
                if (instance == null) {
                    instance = new PayProcessor();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(tag, "onPayFinish, errCode = " + resp.errCode);
        switch (resp.getType()) {
            // WeChat pay response
            case 5:
                String payFailTip = resp.errStr;
                // Only success, user cancel and the general error code are handled. Any other code
                // produces no callback and leaves isMallPay set.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (callback != null) {
                            callback.success();
                        }
                        // The mall flag is reset after each notification so that a later payment
                        // not made in the mall does not trigger mall notifications.
                        if(CsMallContant.isMallPay){
                            CsMallPayUtils.notifyPaySuccess();
                            CsMallContant.isMallPay = false;
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (callback != null) {
                            callback.cancel();
                        }
                            if(CsMallContant.isMallPay){
                                CsMallPayUtils.notifyPayCancel();
                                CsMallContant.isMallPay = false;
                            }
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        if (null != callback) {
                            callback.fail(0, payFailTip);
                        }
                            if(CsMallContant.isMallPay){
                                CsMallPayUtils.notifyPayFail();
                                CsMallContant.isMallPay = false;
                            }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    public void payWithAlipay(final Activity activity, final String payInfo, PayCallback payCallback) {
        final PayTask payTask = new PayTask(activity);
        this.callback = payCallback;
        Thread payThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // pay() blocks until the Alipay flow finishes, which is why it runs off the main
                // thread.
                String result = payTask.pay(payInfo, false);
                PayResult payResult = new PayResult(result);
                payResult.getResult();
                final String resultStatus = payResult.getResultStatus();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 9000 maps to success, 8000 to processing and 6001 to cancel. Any other
                        // status is parsed as an int and passed to fail; for example, "4000"
                        // becomes fail(4000, "error").
                        if (TextUtils.equals(resultStatus, "9000")) {
                            callback.success();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            callback.processing();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            callback.cancel();
                        } else {
                            callback.fail(Integer.parseInt(resultStatus), "error");
                        }
                    }
                });
            }
        };
        payThread.start();
    }

    public void payWithWechat(Context context, PayInfo payInfo, PayCallback payCallback) {
        IWXAPI wxApi;
        // These two application ids use a different WeChat app id from Define.wechatAppId.
        if("com.lanririo.guimi.shequ".equals(BuildConfig.APPLICATION_ID)
                ||"com.lanririo.guimi.shipin".equals(BuildConfig.APPLICATION_ID)){
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        }else {
            wxApi = WXAPIFactory.createWXAPI(context, Define.wechatAppId, false);
        }
        this.callback = payCallback;
        // The request goes to WeChat, and the outcome returns later through onResp. If WeChat
        // isn't installed, fail is called at once with code 0.
        if (wxApi.isWXAppInstalled()) {
            wxApi.sendReq(payInfo.genWxPayReq());
        } else {
            this.callback.fail(0, GuimiApplication.getInstance().getString(R.string.please_isntall_wxpay));
        }
    }

    public interface PayCallback {

        void success();

        void fail(int code, String error);

        void cancel();

        void processing();
    }
}
