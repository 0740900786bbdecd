/*
 * Sends DIDI order calls for both sides: the caller creates or cancels an order, and the receiving
 * side ignores or takes one. Each public method puts its params in a TreeMap, signs them with
 * ParamsOkhttpUtils.genParams, gets a DiDiService call and hands the Observable to subscribeOrder
 * or subscribeNoResult. Those two turn the answer into a callback on OnDiDiOrderListener. Creating
 * reads the loaded price from DiDiConfigManager, so the config should be fetched first, or price 0
 * goes out. A config-changed answer is routed to onServerDiDiConfigChanged so the caller can
 * reload prices.
 */
package com.lanririo.guimi.vo.manager;

import android.content.Context;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.ParamsOkhttpUtils;
import com.lanririo.guimi.net.RetrofitFactory;
import com.lanririo.guimi.net.RxHelper;
import com.lanririo.guimi.net.retrofit.service.DiDiService;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.vo.gson.DiDiConfig;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.gson.DiDiOrderNetInfo;

import java.util.TreeMap;

import rx.Observable;

/**
 * 说明：滴滴订单（发起、取消、忽略、接单）
 * Every call posts token plus its own fields to DiDiService; answers come back on the main thread.
 * A listener may be null when the caller does not need the answer.
 */
public class DiDiOrderManager {

    /**
     * The server answers this errorcode when the price the client sent no longer matches its
     * config; the listener then gets onServerDiDiConfigChanged instead of onFail.
     */
    public static final int ERROR_CODE_DIDI_CONFIG_CHANGED = 6001;

    // order_type
    public static final int ORDER_TYPE_VOICE = 2;
    public static final int ORDER_TYPE_VIDEO = 3;
    /**
     * Only these three types are ever sent by createOrder. The follow-notice type 1 and type 5
     * seen in DiDiOrder never go out from here.
     */
    public static final int ORDER_TYPE_YUETIAO = 4;

    private DiDiOrderManager() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is made
     * lazily, and the JVM's class-initialization locking keeps it to one.
     */
    private static class DiDiOrderManagerHolder {
        public static DiDiOrderManager INSTANCE = new DiDiOrderManager();
    }

    public static DiDiOrderManager getInstance() {
        return DiDiOrderManagerHolder.INSTANCE;
    }

    //    ------------------------------乘客端-------------------------------

    public void createVoiceOrder(Context context, int extraId, String extraMsg, OnDiDiOrderListener l) {
        createOrder(context, ORDER_TYPE_VOICE, extraId, extraMsg, l);
    }

    public void createVideoOrder(Context context, int extraId, String extraMsg, OnDiDiOrderListener l) {
        createOrder(context, ORDER_TYPE_VIDEO, extraId, extraMsg, l);
    }

    public void createYueTiaoOrderOnMining(Context context, int extraId, String extraMsg, OnDiDiOrderListener l) {
        createOrder(context, ORDER_TYPE_YUETIAO, extraId, extraMsg, l);
    }

    /**
     * The price per minute the client shows is sent along, so the server can tell that the
     * client's config is out of date. 0 is sent while no config is loaded.
     */
    private void createOrder(Context context, int orderType, int extraId, String extraMsg, OnDiDiOrderListener l) {
        // The TreeMap keeps keys sorted, so genParams always sees them in the same order:
        // extra_id, extra_msg, order_type, price, token.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        params.put("order_type", String.valueOf(orderType));
        params.put("extra_id", String.valueOf(extraId));
        // A null message is sent as an empty string so the map never holds null.
        params.put("extra_msg", extraMsg == null ? "" : extraMsg);
        // Example: a loaded voice config priced 10 sends "10". Before any config arrives, or when
        // the voice bean is missing, "0" goes instead.
        params.put("price", String.valueOf(getClientPrice(orderType)));
        String paramsjsonStr = ParamsOkhttpUtils.genParams(params);
        subscribeOrder(context, RetrofitFactory.getInstance().getmRetrofit().create(DiDiService.class).createOrder(paramsjsonStr), l);
    }

    /**
     * Package-private. It picks the PriceConfigBean for the type from DiDiConfigManager's current
     * config and returns its price. An unknown type leaves bean null and also yields 0.
     */
    int getClientPrice(int orderType) {
        DiDiConfig config = DiDiConfigManager.getInstance().getDiDiConfig();
        if (config == null) {
            return 0;
        }
        DiDiConfig.PriceConfigBean bean = null;
        switch (orderType) {
            case ORDER_TYPE_VOICE:
                bean = config.getVoice();
                break;
            case ORDER_TYPE_VIDEO:
                bean = config.getVideo();
                break;
            case ORDER_TYPE_YUETIAO:
                bean = config.getYt();
                break;
        }
        return bean == null ? 0 : bean.getPrice();
    }

    /**
     * 乘客取消订单
     */
    public void cancelDiDiOrder(Context context, String orderNo, OnDiDiOrderListener l) {
        subscribeNoResult(context, service().cancelOrder(orderParams(orderNo)), l);
    }

    //    ------------------------------司机端-------------------------------

    /**
     * 司机忽略订单
     */
    public void ignoreDiDiOrder(Context context, String orderNo, OnDiDiOrderListener l) {
        subscribeNoResult(context, service().ignoreOrder(orderParams(orderNo)), l);
    }

    /**
     * 司机接单；成功返回订单（aiai_num 为乘客的爱爱号）
     */
    public void receiveDiDiOrder(Context context, String orderNo, OnDiDiOrderListener l) {
        subscribeOrder(context, service().receiveOrder(orderParams(orderNo)), l);
    }

    //    ------------------------------应答处理-------------------------------

    private static DiDiService service() {
        // A new DiDiService proxy is created on every call from RetrofitFactory's Retrofit.
        return RetrofitFactory.getInstance().getmRetrofit().create(DiDiService.class);
    }

    /** The signed params of a call about one order. */
    private static String orderParams(String orderNo) {
        // Sorted in a TreeMap like createOrder's params; only token and order_no are sent.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        params.put("order_no", orderNo);
        return ParamsOkhttpUtils.genParams(params);
    }

    private void subscribeOrder(final Context context, Observable<DiDiOrderNetInfo> observable, final OnDiDiOrderListener l) {
        observable.compose(RxHelper.<DiDiOrderNetInfo>singleModeThread())
                .subscribe(new NetSubscriber<DiDiOrderNetInfo>(false) {
                    @Override
                    public void onNext(DiDiOrderNetInfo model) {
                        // Checked before super.onNext so the config-changed failure does not also
                        // go down the normal failure path. Example: ret equal to
                        // NET_RET_KEY_FAITURE with errorcode 6001 calls only
                        // onServerDiDiConfigChanged. The same ret with any other code goes on to
                        // super.onNext.
                        if (model.ret == BaseInfoModel.NET_RET_KEY_FAITURE && model.errorcode == ERROR_CODE_DIDI_CONFIG_CHANGED) {
                            if (l != null) {
                                l.onServerDiDiConfigChanged();
                            }
                            return;
                        }
                        super.onNext(model);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        if (l != null) {
                            // A thrown error gets a fixed resource text rather than the
                            // exception's message, so the UI never shows raw exception text.
                            l.onFail(getNetErrorMessage(context));
                        }
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        LogUtils.log("sss", "DIDI order fail, " + errMessage);
                        if (l != null) {
                            // The message string is passed on unchanged after being logged.
                            l.onFail(errMessage);
                        }
                    }

                    @Override
                    public void onSuccess(DiDiOrderNetInfo model) {
                        if (l != null) {
                            // getResult may be null when the answer carried no result, so the
                            // listener must allow for that.
                            l.onSuccess(model.getResult());
                        }
                    }
                });
    }

    /**
     * For calls whose answer carries no order: onSuccess gets null.
     */
    private void subscribeNoResult(final Context context, Observable<BaseInfoModel> observable, final OnDiDiOrderListener l) {
        observable.compose(RxHelper.<BaseInfoModel>singleModeThread())
                .subscribe(new NetSubscriber<BaseInfoModel>(false) {
                    @Override
                    public void onFailed(Throwable e) {
                        if (l != null) {
                            l.onFail(getNetErrorMessage(context));
                        }
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        LogUtils.log("sss", "DIDI order fail, " + errMessage);
                        if (l != null) {
                            l.onFail(errMessage);
                        }
                    }

                    @Override
                    public void onSuccess(BaseInfoModel model) {
                        if (l != null) {
                            l.onSuccess(null);
                        }
                    }
                });
    }

    static String getNetErrorMessage(Context context) {
        // Falls back to the application context when the caller passed none, so the string lookup
        // still works.
        Context ctx = context != null ? context : GuimiApplication.getInstance();
        return ctx.getString(R.string.error_tip_comment);
    }

    /**
     * onServerDiDiConfigChanged comes only from create and receive calls, since only
     * subscribeOrder checks for the config-changed code.
     */
    public interface OnDiDiOrderListener {
        void onSuccess(DiDiOrder order);

        void onServerDiDiConfigChanged();

        void onFail(String msg);
    }
}
