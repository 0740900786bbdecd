/*
 * Wraps the XaaService endpoints. Each method puts the current access token and its arguments into
 * a TreeMap, signs it through ParamsOkhttpUtils.genParams, sends it with singleModeThread
 * scheduling and subscribes the given NetSubscriber. Every subscriber is also added to one
 * CompositeSubscription, so onDestroy can cancel all requests still running from this instance.
 */
package com.lanririo.guimi.net.retrofit.api;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.ParamsOkhttpUtils;
import com.lanririo.guimi.net.RetrofitFactory;
import com.lanririo.guimi.net.RxHelper;
import com.lanririo.guimi.net.retrofit.service.XaaService;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;
import com.lanririo.guimi.vo.gson.DeviceListInfo;

import java.util.TreeMap;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class XaaServiceApi {

    CompositeSubscription mSubscription = new CompositeSubscription();

    public CompositeSubscription getmSubscription() {
        return mSubscription;
    }

    /**
     * 第三方平台绑定手机号
     */
    public Subscription bindPhoneOnThirdPlatform( String phone, String captcha, int type, NetSubscriber<BaseInfoModel> netSubscriber){
        // Raw TreeMap, so keys can be put in any order; genParams sorts them before signing.
        TreeMap param = new TreeMap();
        param.put("phone",phone);
        param.put("captcha",captcha);
        // type is appended to an empty string because the map holds String values.
        param.put("type",type+"");
        param.put("token", AccountHandler.getInstance().getAccessToken());
        String paramStr = ParamsOkhttpUtils.genParams(param);
        RetrofitFactory.getInstance().getmRetrofit().create(XaaService.class)
                .bindPhoneOnThirdPlatform(paramStr)
                .compose(RxHelper.<BaseInfoModel>singleModeThread())
                .subscribe(netSubscriber);
        // The subscriber itself is returned as the Subscription, so unsubscribing it also cancels
        // the request.
        mSubscription.add(netSubscriber);
        return netSubscriber;
    }

    /**
     * 获取全部设备列表
     */
    public Subscription getAllDeviceList(NetSubscriber<DeviceListInfo>netSubscriber){
        TreeMap param = new TreeMap();
        param.put("token", AccountHandler.getInstance().getAccessToken());
        String paramStr = ParamsOkhttpUtils.genParams(param);
        RetrofitFactory.getInstance().getmRetrofit().create(XaaService.class)
                .getAllDeviceList(paramStr)
                .compose(RxHelper.<DeviceListInfo>singleModeThread())
                .subscribe(netSubscriber);
        mSubscription.add(netSubscriber);
        return netSubscriber;
    }

    /**
     * 获取全部设备列表
     */
    public Observable<DeviceListInfo> getAllDeviceList(){
        TreeMap param = new TreeMap();
        param.put("token", AccountHandler.getInstance().getAccessToken());
        String paramStr = ParamsOkhttpUtils.genParams(param);

        // Nothing is subscribed here and nothing is added to mSubscription; the caller subscribes
        // to and unsubscribes from this observable itself.
        return RetrofitFactory.getInstance().getmRetrofit().create(XaaService.class)
                .getAllDeviceList(paramStr)
                .compose(RxHelper.<DeviceListInfo>singleModeThread());
    }

    public Subscription getDeviceDetailInfo(String deviceId , NetSubscriber<BlueDeviceDetailInfo> netSubscriber){
        TreeMap param = new TreeMap();
        param.put("device_id" , deviceId);
        param.put("token" , AccountHandler.getInstance().getAccessToken());
        String paramStr = ParamsOkhttpUtils.genParams(param);

        RetrofitFactory.getInstance().getmRetrofit().create(XaaService.class)
                .getDeviceDetailInfo(paramStr)
                .compose(RxHelper.<BlueDeviceDetailInfo>singleModeThread())
                .subscribe(netSubscriber);
        mSubscription.add(netSubscriber);
        return netSubscriber;
    }

    /**
     * 中断所有订阅
     */
    public void onDestroy(){
        // clear unsubscribes every tracked subscriber but, unlike unsubscribe, leaves the
        // composite usable, so this instance can still send requests afterwards.
        mSubscription.clear();
    }
}
