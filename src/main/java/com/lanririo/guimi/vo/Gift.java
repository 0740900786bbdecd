package com.lanririo.guimi.vo;

import org.json.JSONObject;

/**
 * A gift: its image, name, the amount a sign-in day gives and the amount the user holds.
 */
public class Gift {
    public int giftId;
    public String sourceUrl;
    public String name;
    public int activityGiftAmount;
    public int allAmount;

    public static Gift parse(JSONObject json) {
        Gift gift = new Gift();
        gift.giftId = json.optInt("gift_id");
        gift.sourceUrl = json.optString("url");
        gift.name = json.optString("name");
        gift.activityGiftAmount = json.optInt("amount");
        gift.allAmount = json.optInt("all_amount");
        return gift;
    }
}
