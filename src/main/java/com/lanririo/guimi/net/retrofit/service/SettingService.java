package com.lanririo.guimi.net.retrofit.service;

import com.lanririo.guimi.vo.gson.SettingTipsInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The "me" tab's requests.
 */
public interface SettingService {
    /**
     * The tips and red dots of the "me" tab's rows.
     */
    @FormUrlEncoded
    @POST(value = "api/v1/account/setting_tips")
    Observable<SettingTipsInfo> getSettingTip(@Field(value = "data") String data);
}
