/*
 * Stand-in for the JPush (极光推送) SDK's cn.jpush.android.api.JPushInterface. No push server: it
 * keeps, in memory, which page is in front (the real SDK reports it for its statistics), and
 * delivers the custom messages it is handed (a test, or whoever reads the backend replacement's
 * /api/v2/didi/push/pull) as the SDK does: the MESSAGE_RECEIVED broadcast to the app's receiver.
 * Only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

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

    /** A custom message (its text, here the JSON the server pushed) arrives for this app. */
    public static void deliverMessage(Context context, String message) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, message)
                .setPackage(context.getPackageName()));
    }
}
