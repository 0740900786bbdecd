/*
 * Sends the "me" tab's settings-tips request through the Retrofit service and adds each subscriber
 * to a CompositeSubscription. unSubscriber() can then cancel every request that is still running.
 */
package com.lanririo.guimi.net;

import com.lanririo.guimi.net.retrofit.service.SettingService;
import com.lanririo.guimi.vo.gson.SettingTipsInfo;

import java.util.TreeMap;

import rx.subscriptions.CompositeSubscription;

/**
 * The "me" tab's requests, run as ChainProcess runs its own; unSubscriber() cancels those in flight.
 */
public class SettingProcess {
    CompositeSubscription mSubscription = new CompositeSubscription();

    public void getSettingTip(String token, NetSubscriber<SettingTipsInfo> subscriber) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        RetrofitFactory.getInstance().getmRetrofit().create(SettingService.class)
                .getSettingTip(ParamsOkhttpUtils.genParams(params))
                .compose(RxHelper.<SettingTipsInfo>singleModeThread())
                .subscribe(subscriber);
        // The subscriber is added after subscribe so that unSubscriber() can cancel it. Once
        // unsubscribed, a CompositeSubscription unsubscribes anything added later straight away,
        // so this instance can't issue new requests after unSubscriber().
        mSubscription.add(subscriber);
    }

    public void unSubscriber() {
        mSubscription.unsubscribe();
    }
}
