/*
 * Retrofit declarations for phone binding and device lookups, each posting a single form field
 * named data.
 */
package com.lanririo.guimi.net.retrofit.service;

import android.support.annotation.NonNull;

import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;
import com.lanririo.guimi.vo.gson.DeviceListInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The first two paths lack a leading slash, so Retrofit resolves them relative to the base URL's
 * path, while getDeviceDetailInfo's slash-led path resolves from the host root.
 */
public interface XaaService {

    /**
     * 第三方平台绑定手机号接口
     */
    @FormUrlEncoded
    @POST(value = "api/v2/chain/user/bind_phone")
    Observable<BaseInfoModel> bindPhoneOnThirdPlatform(@Field(value = "data") @NonNull String data);

    /**
     * 获取设备列表
     */
    @FormUrlEncoded
    @POST(value = "api/v2/chain/device/info_list")
    Observable<DeviceListInfo> getAllDeviceList(@Field(value = "data") @NonNull String data);

    /**
     * 获取设备详情
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/device/detail")
    Observable<BlueDeviceDetailInfo> getDeviceDetailInfo(@Field(value = "data") @NonNull String data);
}
