/*
 * Stand-in for the JPush (极光推送) SDK's cn.jpush.android.api.JPushInterface. No push server:
 * it only keeps, in memory, which page is in front (the real SDK reports it for its statistics).
 * Only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static String resumedPage;

    public static void onResume(Context context) {
        resumedPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(resumedPage)) {
            resumedPage = null;
        }
    }
}
