package com.lanririo.guimi.huanxin;

import java.util.Locale;

/**
 * 环信帐号与爱爱号的互相转换。A chat (Hyphenate) user id is HX_USER_PREFIX followed by the aiai
 * number, lower case.
 */
public class HXHelper {

    public static final String HX_USER_PREFIX = "aiai";

    /**
     * 爱爱号 -> 环信id. Returns null for a null number.
     */
    public static String getHxUserId(String aiaiNum) {
        if (aiaiNum == null) {
            return null;
        }
        return (HX_USER_PREFIX + aiaiNum.trim()).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 环信id -> 爱爱号. An id without the prefix (a group or system id) is returned unchanged.
     */
    public static String toUserId(String hxId) {
        if (hxId != null && hxId.startsWith(HX_USER_PREFIX)) {
            return hxId.substring(HX_USER_PREFIX.length());
        }
        return hxId;
    }
}
