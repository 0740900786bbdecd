package com.lanririo.guimi.util;

import android.content.Context;

import com.tencent.stat.StatService;

/**
 * The app's analytics events, sent through MTA.
 */
public class MTACountUtil {
    public static void trackEvent(Context context, String eventId, String value) {
        StatService.trackCustomEvent(context, eventId, value);
    }

    /** Someone opened the staging mall; source names the page they came from. */
    public static void trackStagingMallEntry(Context context, String source) {
        trackEvent(context, "staging_mall_entry", source);
    }
}
