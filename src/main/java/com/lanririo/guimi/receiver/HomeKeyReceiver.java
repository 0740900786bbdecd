package com.lanririo.guimi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanririo.guimi.globalmsg.FloatWindowUtil;

/**
 * The home key (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey") leaves the app: the float window
 * is taken down with it.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            FloatWindowUtil.removeFloatWindow();
        }
    }
}
