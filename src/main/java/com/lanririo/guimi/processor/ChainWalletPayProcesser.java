/*
 * A singleton that hands a payment or a transfer-in to an external wallet app through an explicit
 * Intent and maps the result back to ChainPayCallback calls. startPay and startTransfer store the
 * callback and launch the wallet with request code 8. The calling Activity must pass the returned
 * Intent to handleResult, which answers through the stored callback. Only one callback is kept, so
 * a newer start replaces the older one.
 */
package com.lanririo.guimi.processor;

import android.app.Activity;
import android.content.Intent;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.util.ChainPayTools;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.gson.AlCoinIntoNetInfo;

public class ChainWalletPayProcesser {
    private ChainPayCallback callback;

    private ChainWalletPayProcesser() {}
    /**
     * Holder idiom: the instance is built when this nested class is first loaded, on the first
     * getInstance call, and class loading keeps the construction thread-safe.
     */
    public static class ChainWalletPayProcesserHolder{
        static ChainWalletPayProcesser instance = new ChainWalletPayProcesser();
    }
    public static ChainWalletPayProcesser getInstance() {
        return ChainWalletPayProcesserHolder.instance;
    }

    public void startPay(ChainPayCallback callback, Activity activity, AlCoinIntoNetInfo info, String value, String payId){
        this.callback = callback;
        // When the wallet isn't installed, only a toast is shown; the callback has already been
        // stored but is never invoked.
        if (ChainPayTools.isWalletInstalled()) {
            Intent intent = new Intent();
            intent.setClassName("com.aifuns.wallet", "com.aifuns.wallet.ui.OtherAppPayActivity");
            intent.putExtra("prepay_id", info.getResult().getTrade_no());
            intent.putExtra("amount", value);
            intent.putExtra("phone", payId);
            // The Activity's onActivityResult has to match request code 8 before it forwards the
            // data to handleResult.
            activity.startActivityForResult(intent, 8);
        }else{
            ToastUtil.show(activity,"请先安装爱链口袋");
        }
    }

    /**
     * Unlike startPay, it also sends the receiving address, the logged-in user's nickname and this
     * app's package name, so getLoginUser must not return null here.
     */
    public void startTransfer(ChainPayCallback callback, Activity activity, AlCoinIntoNetInfo info, String value, String payId){
        this.callback = callback;
        if (ChainPayTools.isWalletInstalled()) {
            Intent intent = new Intent();
            intent.setClassName("com.aifuns.wallet", "com.aifuns.wallet.ui.OtherTransferInConfirmActivity");
            intent.putExtra("prepay_id", info.getResult().getTrade_no());
            intent.putExtra("amount", value);
            intent.putExtra("to_address", info.getResult().getAddr());
            intent.putExtra("platform", "\u5c0f\u7231\u7231");
            intent.putExtra("nickname", AccountHandler.getInstance().getLoginUser().getNickName());
            intent.putExtra("from_package", activity.getPackageName());
            activity.startActivityForResult(intent, 8);
        }else{
            ToastUtil.show(activity,"请先安装爱链口袋");
        }
    }

    public void handleResult(Intent data) {
        // wallet_result 0 means success and -1 means failure; -2 is reported through fail with
        // code -1, not through cancel. A missing extra defaults to -1 and counts as a failure, and
        // any other value is ignored.
        switch (data.getIntExtra("wallet_result", -1)) {
            case -2:
                if(callback!=null){
                    callback.fail(-1,"取消转入");
                }
                break;
            case -1:
                if(callback!=null) {
                    callback.fail(-1, "转入失败");
                }
                break;
            case 0:
                if(callback!=null) {
                    callback.success();
                }
                break;
            default:
                break;
        }
    }

    public interface ChainPayCallback {

        void success();

        void fail(int code, String error);

        void cancel();
    }
}
