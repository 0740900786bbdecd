package com.lanririo.guimi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of "com.lanririo.guimi.stoploveself" (stop the self-play music). Pages subclass it with
 * their own stop; the base does nothing.
 */
public class StopLoveSelfReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.lanririo.guimi.stoploveself";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
