/*
 * STAND-IN for Tencent MTA analytics (com.tencent.stat.StatService, SDK not available). Nothing is
 * sent anywhere: page visits and custom events are only logged and counted in memory.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";
    private static final Map<String, Integer> EVENT_COUNTS = new HashMap<String, Integer>();

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        synchronized (EVENT_COUNTS) {
            Integer count = EVENT_COUNTS.get(eventId);
            EVENT_COUNTS.put(eventId, count == null ? 1 : count + 1);
        }
        Log.d(TAG, "event " + eventId);
    }

    /**
     * How many times the event was tracked in this process.
     */
    public static int getEventCount(String eventId) {
        synchronized (EVENT_COUNTS) {
            Integer count = EVENT_COUNTS.get(eventId);
            return count == null ? 0 : count;
        }
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
