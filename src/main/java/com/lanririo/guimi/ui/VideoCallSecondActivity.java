package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanririo.guimi.vo.gson.DiDiOrder;

/**
 * 视频通话中页面（第二个页面）：opened by VideoCallActivity once the call runs; it starts no call.
 */
public class VideoCallSecondActivity extends VideoCallActivity {

    /**
     * Set in onCreate; VideoCallActivity clears it when a new call starts.
     */
    public static boolean hasCreated = false;
    public static boolean isActive = false;

    public static Intent buildIntent(Context context, DiDiOrder order) {
        return new Intent(context, VideoCallSecondActivity.class).putExtra("didi_order", order);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasCreated = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    void setActive(boolean active) {
        isActive = active;
    }

    @Override
    void startCall() {
        // The call ended before this page came up: the next tick closes it.
        callStarted = true;
    }
}
