package com.lanririo.guimi.huanxin;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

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

    /**
     * Signs the chat stand-in in as the user with this aiai number, once.
     */
    public static void login(String aiaiNum) {
        String hxId = getHxUserId(aiaiNum);
        if (hxId != null && !hxId.equals(EMClient.getInstance().getCurrentUser())) {
            EMClient.getInstance().login(hxId, "");
        }
    }

    /**
     * A message its sender marked as not to be notified (Hyphenate's em_ignore_notification).
     */
    public static boolean isMutedMessage(EMMessage message) {
        return message.getBooleanAttribute("em_ignore_notification", false);
    }

    /**
     * A message from an account that is no user's (an id without the user prefix).
     */
    public static boolean isSystemMessage(EMMessage message) {
        return message.getFrom() != null && !message.getFrom().startsWith(HX_USER_PREFIX);
    }
}
