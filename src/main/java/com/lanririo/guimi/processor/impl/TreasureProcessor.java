package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;

import java.util.TreeMap;

/**
 * Wish (treasure) requests: the wish goods, wish orders, the user's wish info and records.
 */
public class TreasureProcessor extends BaseProcessor {

    public TreasureProcessor(Context context) {
        super(context);
    }

    public void getWishGoods(ResponseHandlerInterface handler, String token) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        post(Define.apiBaseUrl + "api/v2/wish/goods_list", params, handler);
    }

    /** Places a wish order of num wishes on a goods round, paid with payType (1 game coins, 2 爱爱豆, 3 wish coins, 4 AIC). */
    public void createWishOrder(ResponseHandlerInterface handler, String token, String goodsFightId, String num,
                                String payType, String total) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("goods_fight_id", goodsFightId);
        params.put("num", num);
        params.put("pay_type", payType);
        params.put("total", total);
        post(Define.apiBaseUrl + "api/v2/wish/create_order", params, handler);
    }

    public void getWishUserInfo(ResponseHandlerInterface handler, String token) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        post(Define.apiBaseUrl + "api/v2/wish/user_info", params, handler);
    }

    /** type 2: the user's wishes, 3: the user's won lotteries. */
    public void getWishRecords(ResponseHandlerInterface handler, String token, int type) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("type", String.valueOf(type));
        post(Define.apiBaseUrl + "api/v2/wish/records", params, handler);
    }

    public void cancelRequests(boolean mayInterruptIfRunning) {
        cancelRequests();
    }
}
