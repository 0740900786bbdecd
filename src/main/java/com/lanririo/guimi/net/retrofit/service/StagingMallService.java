/*
 * Retrofit declarations for the staging mall. Each call posts one form field named data and
 * returns an Observable of the parsed answer.
 */
package com.lanririo.guimi.net.retrofit.service;

import android.support.annotation.NonNull;

import com.lanririo.guimi.vo.gson.MallGoodsKinds;
import com.lanririo.guimi.vo.gson.StagingMallGoodsList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The staging mall's goods and goods kinds.
 */
public interface StagingMallService {
    /**
     * The path starts with a slash, so Retrofit resolves it from the host root and ignores any
     * path part of the base URL.
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/mall/goods_list")
    Observable<StagingMallGoodsList> getGoodsList(@Field(value = "data") @NonNull String data);

    @FormUrlEncoded
    @POST(value = "/api/v2/mall/goods_kinds")
    Observable<MallGoodsKinds> getGoodsKinds(@Field(value = "data") @NonNull String data);
}
