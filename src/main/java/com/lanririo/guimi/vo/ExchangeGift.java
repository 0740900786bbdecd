package com.lanririo.guimi.vo;

import org.json.JSONObject;

/**
 * A received gift the user may exchange: counts held, exchangeable, in and out of the account, the
 * exchange unit, the count chosen and its worth (giftPrice × rate per gift).
 */
public class ExchangeGift {
    public int giftId;
    public String url;
    public String giftName;
    public int allAmount;
    public int exchangeableAmount;
    public int inAccountAmount;
    public int outAccountAmount;
    public int exchangeBaseNumber;
    public int exchangeAmount;
    public double giftPrice;
    public double rate;

    public static ExchangeGift parse(JSONObject json) {
        ExchangeGift gift = new ExchangeGift();
        gift.giftId = json.optInt("gift_id");
        gift.url = json.optString("url");
        gift.giftName = json.optString("name");
        gift.allAmount = json.optInt("all_amount");
        gift.exchangeableAmount = json.optInt("exchangeable_amount");
        gift.inAccountAmount = json.optInt("in_account_amount");
        gift.outAccountAmount = json.optInt("out_account_amount");
        gift.exchangeBaseNumber = json.optInt("base_number", 1);
        gift.giftPrice = json.optDouble("price", 0);
        gift.rate = json.optDouble("rate", 0);
        return gift;
    }
}
