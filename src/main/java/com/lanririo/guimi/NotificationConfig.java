/*
 * Reads the user's notification switches from the preferences, each passing 1 as its default, so a
 * switch never set counts as on.
 */
package com.lanririo.guimi;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.lanririo.guimi.util.PrefUtils;

/**
 * The user's notification choices, kept in the preferences (all on until turned off).
 */
public class NotificationConfig {
    public static boolean isNotifyEnable(Context context) {
        return PrefUtils.getInt("notify_enable", 1) == 1;
    }

    public static long[] getChatVibrate(Context context) {
        // Read as an Android vibration pattern this waits 0 ms, vibrates 180, pauses 80 and
        // vibrates 120; null when the user turned vibration off.
        return PrefUtils.getInt("notify_vibrate", 1) == 1 ? new long[]{0, 180, 80, 120} : null;
    }

    public static Uri getChatSound(Context context) {
        return PrefUtils.getInt("notify_sound", 1) == 1 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null;
    }
}
