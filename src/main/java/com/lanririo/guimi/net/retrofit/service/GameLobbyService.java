/*
 * Retrofit declarations for the game lobby endpoints: each method posts one form-encoded field
 * named data and returns an Observable of that endpoint's response type for callers to compose and
 * subscribe.
 */
package com.lanririo.guimi.net.retrofit.service;

import android.support.annotation.NonNull;

import com.lanririo.guimi.vo.gson.BuyVipServiceResponse;
import com.lanririo.guimi.vo.gson.ExchangeGameCoins;
import com.lanririo.guimi.vo.gson.GameLobbyInfo;
import com.lanririo.guimi.vo.gson.GameVipInfo;
import com.lanririo.guimi.vo.gson.VipServiceBuyRecord;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Every path starts with a slash, so Retrofit resolves it from the host root of the base URL;
 * buyVipByGameCoins posts under chain/user rather than game.
 */
public interface GameLobbyService {
    /**
     * 获取游戏大厅信息接口
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/game/get_lobby_info")
    Observable<GameLobbyInfo> getGameLobbyInfo(@Field(value = "data") @NonNull String data);

    /**
     * 兑换游戏币
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/game/coin/recharge")
    Observable<ExchangeGameCoins> exchangeGameCoins(@Field(value = "data") @NonNull String data);


    /**
     * 获取vip会员服务
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/game/coin/combo_list")
    Observable<GameVipInfo> getVipInfo(@Field(value = "data") @NonNull String data);

    /**
     * 用游戏币购买vip会员服务
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/user/user_buy_combo")
    Observable<BuyVipServiceResponse> buyVipByGameCoins(@Field(value = "data") @NonNull String data);

    /**
     * 购买vip服务记录
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/game/coin/bought_combo_list")
    Observable<VipServiceBuyRecord> getBuyVipRecord(@Field(value = "data") @NonNull String data);
}
