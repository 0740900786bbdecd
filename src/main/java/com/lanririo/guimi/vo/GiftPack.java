/*
 * Turns the server's gift-pack object into the fields a screen shows. parseJson copies the pack's
 * keys and turns the owner's and each claimer's pic_list into an avatar address through
 * Userinfo.getAvatarUrl. It then appends one GrabInfo per grab_list entry. Flags sent as 0/1
 * integers become booleans, while isVip stays the raw code so that Userinfo's badge methods can
 * take it.
 */
package com.lanririo.guimi.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift pack (red packet of gifts) and one page of its claims, as the server's gift-pack object
 * gives them.
 */
public class GiftPack {
    public String id;
    /** 1: exclusive to the people it was sent to. */
    public int type;
    /** 0: the user may not claim it. */
    public int permission;
    public String ownerAvatarUrl;
    public String ownerAiaiNum;
    public String ownerNickName;
    public String desc;
    public boolean isGrab;
    public int leftCount;
    public boolean isTimeout;
    public int isVip;
    public int grabCount;
    public String giftName;
    public int packNum;
    public int giftNum;
    /**
     * Starts empty, so an answer without grab_list gives an empty list, never null.
     */
    public List<GrabInfo> grabList = new ArrayList<>();

    public static class GrabInfo {
        public String aiaiNum;
        public String nickName;
        public String time;
        public int grabNum;
        public String avatar;
        public int isVip;
    }

    /**
     * Null when data is null.
     */
    public static GiftPack parseJson(JSONObject data) {
        if (data == null) {
            return null;
        }
        GiftPack pack = new GiftPack();
        pack.id = data.optString("id");
        pack.type = data.optInt("type");
        // Defaults to 1, so a pack whose answer lacks permission reads as claimable.
        pack.permission = data.optInt("permission", 1);
        // Only the first picture id of the comma-separated list is used. For example, "p1,p2"
        // gives the download prefix plus "p1" with the common query appended, and an empty list
        // gives "".
        pack.ownerAvatarUrl = Userinfo.getAvatarUrl(data.optString("owner_pic_list"));
        pack.ownerAiaiNum = data.optString("owner_aiai_num");
        pack.ownerNickName = data.optString("owner_nick_name");
        pack.desc = data.optString("desc");
        // isGrab and isTimeout are true only for exactly 1; any other value, including an absent
        // key, gives false.
        pack.isGrab = data.optInt("is_grab") == 1;
        pack.leftCount = data.optInt("left_count");
        pack.isTimeout = data.optInt("is_timeout") == 1;
        pack.isVip = data.optInt("is_vip");
        pack.grabCount = data.optInt("grab_count");
        pack.giftName = data.optString("gift_name");
        pack.packNum = data.optInt("pack_num");
        pack.giftNum = data.optInt("gift_num");
        JSONArray list = data.optJSONArray("grab_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            GrabInfo grab = new GrabInfo();
            grab.aiaiNum = item.optString("aiai_num");
            grab.nickName = item.optString("nick_name");
            grab.time = item.optString("time");
            grab.grabNum = item.optInt("grab_num");
            grab.avatar = Userinfo.getAvatarUrl(item.optString("pic_list"));
            grab.isVip = item.optInt("is_vip");
            pack.grabList.add(grab);
        }
        return pack;
    }
}
