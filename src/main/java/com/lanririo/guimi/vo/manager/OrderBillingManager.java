/*
 * Wraps two backend order calls for a call's billing: startBill sends the access token, order
 * number and bill type, and hands the parsed result to an OnBillListener, while closeOrder sends
 * the same fields plus a close type and only logs what happens. Both calls build their fields in a
 * sorted map and encode them with ParamsOkhttpUtils. They send through a Retrofit service taken
 * from the shared RetrofitFactory and apply RxHelper's threading before subscribing. The one
 * instance is reached through getInstance.
 */
package com.lanririo.guimi.vo.manager;

import android.content.Context;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.ParamsOkhttpUtils;
import com.lanririo.guimi.net.RetrofitFactory;
import com.lanririo.guimi.net.RxHelper;
import com.lanririo.guimi.net.retrofit.service.DiDiService;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.vo.gson.BillingInfo;
import com.lanririo.guimi.vo.gson.BillingNetInfo;

import java.util.TreeMap;

/**
 * 说明：滴滴通话计费
 * billType: 1 voice, 2 video.
 */
public class OrderBillingManager {

    /**
     * close_type: 1 the call could not start (DiDiMatchActivity), 2 the call ended.
     */
    public static final int CLOSE_TYPE_CALL_END = 2;

    /**
     * The constructor is private, so the holder's field is the only instance and getInstance is
     * the only way to reach it.
     */
    private OrderBillingManager() {

    }

    /**
     * This is the holder idiom: the JVM initialises this nested class on the first getInstance
     * call, so the instance is created lazily and exactly once, and no explicit locking is needed.
     */
    private static class OrderBillingManagerHolder {
        public static OrderBillingManager INSTANCE = new OrderBillingManager();
    }

    public static OrderBillingManager getInstance() {
        return OrderBillingManagerHolder.INSTANCE;
    }

    /**
     * 开始计费；成功返回余额和每分钟价格。The listener is called on the main thread.
     */
    public void startBill(final Context context, String orderNo, int billType, final OnBillListener l) {
        // A TreeMap keeps its keys in sorted order, so genParams receives them as bill_type,
        // order_no, token.
        TreeMap<String, String> params = new TreeMap<>();
        // The token is read when the call is made, so a bill started after a re-login uses the new
        // account.
        params.put("token", AccountHandler.getInstance().getAccessToken());
        params.put("order_no", orderNo);
        params.put("bill_type", String.valueOf(billType));
        String paramsjsonStr = ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(DiDiService.class).startBill(paramsjsonStr)
                .compose(RxHelper.<BillingNetInfo>singleModeThread())
                .subscribe(new NetSubscriber<BillingNetInfo>(false) {
                    // This is a transport-level failure. The listener gets the order manager's
                    // generic network-error text rather than the exception's message.
                    @Override
                    public void onFailed(Throwable e) {
                        if (l != null) {
                            l.onFail(DiDiOrderManager.getNetErrorMessage(context));
                        }
                    }

                    // This is a failure reported with a message, which is passed to the listener
                    // unchanged.
                    @Override
                    public void onFailed(String errMessage) {
                        if (l != null) {
                            l.onFail(errMessage);
                        }
                    }

                    @Override
                    public void onSuccess(BillingNetInfo model) {
                        // With no listener, the answer is dropped and nothing else happens.
                        if (l == null) {
                            return;
                        }
                        BillingInfo info = model.getResult();
                        // A success with no result body is reported as a failure, so onSuccess
                        // only ever receives a non-null info.
                        if (info == null) {
                            l.onFail(DiDiOrderManager.getNetErrorMessage(context));
                        } else {
                            l.onSuccess(info);
                        }
                    }
                });
    }

    /**
     * 关闭订单（通话无法开始时）；应答不用。
     */
    public void closeOrder(Context context, String orderNo, int closeType, int billType) {
        // With close_type added, the sorted key order becomes bill_type, close_type, order_no,
        // token.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        params.put("order_no", orderNo);
        params.put("close_type", String.valueOf(closeType));
        params.put("bill_type", String.valueOf(billType));
        String paramsjsonStr = ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(DiDiService.class).closeOrder(paramsjsonStr)
                .compose(RxHelper.<BaseInfoModel>singleModeThread())
                .subscribe(new NetSubscriber<BaseInfoModel>(false) {
                    // Failures reach no caller and are only logged, so the method cannot tell
                    // anyone whether the order was closed.
                    @Override
                    public void onFailed(Throwable e) {
                        LogUtils.log("sss", "DIDI close order fail");
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        LogUtils.log("sss", "DIDI close order fail, " + errMessage);
                    }

                    // The success answer carries nothing the client needs.
                    @Override
                    public void onSuccess(BaseInfoModel model) {
                    }
                });
    }

    /**
     * Each of startBill's subscriber callbacks calls exactly one of these two methods on a
     * non-null listener.
     */
    public interface OnBillListener {
        void onSuccess(BillingInfo info);

        void onFail(String desc);
    }
}
