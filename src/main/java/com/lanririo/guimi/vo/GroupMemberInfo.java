package com.lanririo.guimi.vo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A member of a chat group; it travels between screens as an extra.
 */
public class GroupMemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String memberAiaiNum;
    public String nickName;
    public String avatarUrl;

    /**
     * From the server's member object (aiai_num, nick_name, pic_list).
     */
    public static GroupMemberInfo parse(JSONObject json) {
        GroupMemberInfo member = new GroupMemberInfo();
        member.memberAiaiNum = json.optString("aiai_num");
        member.nickName = json.optString("nick_name");
        member.avatarUrl = Userinfo.getAvatarUrl(json.optString("pic_list"));
        return member;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupMemberInfo && String.valueOf(memberAiaiNum).equals(((GroupMemberInfo) o).memberAiaiNum);
    }

    @Override
    public int hashCode() {
        return String.valueOf(memberAiaiNum).hashCode();
    }
}
