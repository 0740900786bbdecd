package com.lanririo.guimi.vo;

import org.json.JSONObject;

/**
 * A chat group: its id, title, avatar address and member count.
 */
public class GroupInfo {
    public String id;
    public String title;
    public String url;
    public int memberCount;

    /**
     * From the server's group object (group_id, title, pic_list, member_count).
     */
    public static GroupInfo parse(JSONObject json) {
        GroupInfo group = new GroupInfo();
        group.id = json.optString("group_id");
        group.title = json.optString("title");
        group.url = Userinfo.getAvatarUrl(json.optString("pic_list"));
        group.memberCount = json.optInt("member_count");
        return group;
    }
}
