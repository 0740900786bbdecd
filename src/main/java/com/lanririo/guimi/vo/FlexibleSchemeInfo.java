/*
 * Holds a flexible-scheme red packet that parse reads from one JSON object; absent strings become
 * "" and absent counts become 0.
 */
package com.lanririo.guimi.vo;

import org.json.JSONObject;

/**
 * A flexible-scheme red packet ("小爱爱红包") as the server's info call gives it.
 */
public class FlexibleSchemeInfo {
    public String picId;
    public String aiaiNum;
    public String nickName;
    public String content;
    public boolean isGrab;
    public int leftCount;

    public static FlexibleSchemeInfo parse(JSONObject json) {
        FlexibleSchemeInfo info = new FlexibleSchemeInfo();
        info.picId = json.optString("pic_id");
        info.aiaiNum = json.optString("aiai_num");
        info.nickName = json.optString("nick_name");
        info.content = json.optString("content");
        // Only an is_grab of exactly 1 counts as grabbed, so an absent key, which reads as 0,
        // gives false.
        info.isGrab = json.optInt("is_grab") == 1;
        info.leftCount = json.optInt("left_count");
        return info;
    }
}
