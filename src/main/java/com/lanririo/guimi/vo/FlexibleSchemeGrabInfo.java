/*
 * Holds the answer for a flexible-scheme red packet's claim list. parse copies the packet's own
 * keys, then walks the optional "list" array and appends one GrabInfo per entry to grabInfoList.
 * Absent keys read as "" or 0, as org.json's opt getters give them.
 */
package com.lanririo.guimi.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A flexible-scheme red packet and one page of its claims.
 */
public class FlexibleSchemeGrabInfo {
    public String id;
    public int isVip;
    public String picId;
    public String sendAiaiNum;
    public String nickName;
    public String content;
    public int grabNum;
    public String giftName;
    public int redCount;
    public int redGiftTotal;
    /**
     * Starts empty, so an answer without "list" gives an empty list rather than null.
     */
    public List<GrabInfo> grabInfoList = new ArrayList<>();

    public static class GrabInfo {
        public String aiaiNum;
        public String nickName;
        public String createTime;
        public int grabNum;
        /** A picture id. */
        public String avatarUrl;
        public int isVip;
    }

    public static FlexibleSchemeGrabInfo parse(JSONObject json) {
        FlexibleSchemeGrabInfo info = new FlexibleSchemeGrabInfo();
        info.id = json.optString("id");
        info.isVip = json.optInt("is_vip");
        info.picId = json.optString("pic_id");
        // Read from the top-level aiai_num, so it holds the sender's number, not a claimer's.
        info.sendAiaiNum = json.optString("aiai_num");
        info.nickName = json.optString("nick_name");
        info.content = json.optString("content");
        info.grabNum = json.optInt("grab_num");
        info.giftName = json.optString("gift_name");
        info.redCount = json.optInt("red_count");
        info.redGiftTotal = json.optInt("red_gift_total");
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            GrabInfo grab = new GrabInfo();
            grab.aiaiNum = item.optString("aiai_num");
            grab.nickName = item.optString("nick_name");
            grab.createTime = item.optString("create_time");
            grab.grabNum = item.optInt("grab_num");
            // Kept as the raw pic_id with no download prefix, unlike GiftPack, so a screen must
            // build the image address itself.
            grab.avatarUrl = item.optString("pic_id");
            grab.isVip = item.optInt("is_vip");
            info.grabInfoList.add(grab);
        }
        return info;
    }
}
