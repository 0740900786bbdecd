package com.lanririo.guimi.net.retrofit.service;

import android.support.annotation.NonNull;

import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.DIDIConfigBean;
import com.lanririo.guimi.vo.gson.BillingNetInfo;
import com.lanririo.guimi.vo.gson.DiDiConfigNetInfo;
import com.lanririo.guimi.vo.gson.DiDiOrderNetInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * DIDI match service definition: caller config, orders and call billing. Each call posts the
 * single form field data, the JSON that ParamsOkhttpUtils.genParams builds (token included).
 */
public interface DiDiService {
    /**
     * 发起方配置：价格、附加礼物、免费次数
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/get_config")
    Observable<DiDiConfigNetInfo> getDiDiConfig(@Field(value = "data") @NonNull String data);

    /**
     * 发起订单 (order_type, extra_id, extra_msg, price)
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/order/create")
    Observable<DiDiOrderNetInfo> createOrder(@Field(value = "data") @NonNull String data);

    /**
     * 乘客取消订单 (order_no)
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/order/cancel")
    Observable<BaseInfoModel> cancelOrder(@Field(value = "data") @NonNull String data);

    /**
     * 司机忽略订单 (order_no)
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/order/ignore")
    Observable<BaseInfoModel> ignoreOrder(@Field(value = "data") @NonNull String data);

    /**
     * 司机接单 (order_no)
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/order/receive")
    Observable<DiDiOrderNetInfo> receiveOrder(@Field(value = "data") @NonNull String data);

    /**
     * 开始计费 (order_no, bill_type 1 语音 2 视频)
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/bill/start")
    Observable<BillingNetInfo> startBill(@Field(value = "data") @NonNull String data);

    /**
     * 关闭订单 (order_no, close_type, bill_type)
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/bill/close")
    Observable<BaseInfoModel> closeOrder(@Field(value = "data") @NonNull String data);

    /**
     * 接单设置：各类订单的开关与评价
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/driver/get_config")
    Observable<DIDIConfigBean> getDriverConfig(@Field(value = "data") @NonNull String data);

    /**
     * 接单开关 (mode 1 关注 2 语音 3 视频 4 约跳, status 0/1)
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/didi/driver/set_switch")
    Observable<BaseInfoModel> setDriverSwitch(@Field(value = "data") @NonNull String data);
}
