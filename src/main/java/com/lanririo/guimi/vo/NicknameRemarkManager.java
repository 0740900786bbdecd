package com.lanririo.guimi.vo;

import com.lanririo.guimi.util.PrefUtils;

/**
 * The remark names the user gave other users, kept in the preferences by aiai number.
 */
public class NicknameRemarkManager {
    private static final String KEY_PREFIX = "nickname_remark_";
    private static final NicknameRemarkManager INSTANCE = new NicknameRemarkManager();

    public static NicknameRemarkManager getInstance() {
        return INSTANCE;
    }

    /**
     * The remark given to this user, else the nickname.
     */
    public String getRemarkName(String aiaiNum, String nickName) {
        String remark = PrefUtils.getString(KEY_PREFIX + aiaiNum, "");
        return remark.length() > 0 ? remark : nickName;
    }

    public void setRemarkName(String aiaiNum, String remark) {
        PrefUtils.putString(KEY_PREFIX + aiaiNum, remark == null ? "" : remark);
    }
}
