/*
 * STAND-IN for Tencent MTA analytics (com.tencent.stat.StatService, SDK not available). Nothing is
 * sent anywhere: page visits and custom events are only logged.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;


public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.d(TAG, "event " + eventId);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
