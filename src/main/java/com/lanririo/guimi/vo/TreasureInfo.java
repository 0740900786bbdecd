package com.lanririo.guimi.vo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The base of a wish goods: its round id, name, description and how many wishes it has.
 */
public class TreasureInfo implements Serializable {
    public String goodsFightId;
    public String goodsName;
    public String description;
    public int wishCount;

    public static TreasureInfo parseInfo(JSONObject json) {
        TreasureInfo info = new TreasureInfo();
        info.goodsFightId = json.optString("goods_fight_id");
        info.goodsName = json.optString("goods_name");
        info.description = json.optString("description");
        info.wishCount = json.optInt("wish_count");
        return info;
    }
}
