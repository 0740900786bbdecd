package com.lanririo.guimi.util;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.manager.DiDiOrderJpushManager;

public class Utils {
    private static long lastClickTime;

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A popup has nowhere to show while the screen that would hold it is closing.
     */
    public static boolean isPopupBlocked() {
        Context context = DiDiOrderJpushManager.didiContext;
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * One line that stands for a chat message: its text, or a label for its kind.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return context.getString(R.string.picture);
            case VOICE:
                return context.getString(R.string.voice);
            case VIDEO:
                return context.getString(R.string.video);
            case LOCATION:
                return context.getString(R.string.location_prefix);
            default:
                return "";
        }
    }

    /**
     * True for a second tap within half a second of the last one, which is then ignored.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
