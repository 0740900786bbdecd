/*
 * Call page for video orders. It feeds CallActivity the call state, time and order kept in
 * VideoCallService's static fields, and hides the float window by posting a
 * VideoCallFloatWindowEvent. When a call starts it opens VideoCallSecondActivity at most once:
 * startCall clears that page's hasCreated flag, the page sets it in its own onCreate, and
 * onCallStarted opens the page only while the flag is still false.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.VideoCallFloatWindowEvent;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频通话接通页面：starts VideoCallService for the order and, once the call runs, opens
 * VideoCallSecondActivity (the in-call page). It stays below that page while the call lasts.
 */
public class VideoCallActivity extends CallActivity {

    /**
     * Static, so it is one flag shared by every instance; setActive writes it.
     */
    public static boolean isActive = false;

    public VideoCallActivity() {
        super(R.string.video_call, VideoCallService.class);
    }

    /**
     * 乘客：匹配成功，司机已打来（callId）
     */
    public static Intent buildDiDiPassengerIntent(Context context, DiDiOrder order, String callId) {
        // Passenger intents carry the driver's callId and true; driver intents below carry null
        // and false.
        return buildIntent(context, VideoCallActivity.class, order, callId, true);
    }

    /**
     * 司机：接单成功，打给乘客
     */
    public static Intent buildDiDiDriverIntent(Context context, DiDiOrder order) {
        return buildIntent(context, VideoCallActivity.class, order, null, false);
    }

    @Override
    void setActive(boolean active) {
        isActive = active;
    }

    @Override
    boolean isCalling() {
        return VideoCallService.isVideoCall;
    }

    @Override
    int getCallTime() {
        return VideoCallService.callTime;
    }

    @Override
    DiDiOrder getRunningOrder() {
        return VideoCallService.didiOrder;
    }

    @Override
    void hideFloatWindow() {
        EventBus.getDefault().post(new VideoCallFloatWindowEvent(false));
    }

    @Override
    void startCall() {
        // 新的通话：第二个页面还没有创建
        VideoCallSecondActivity.hasCreated = false;
        super.startCall();
    }

    @Override
    void onCallStarted() {
        // VideoCallSecondActivity inherits this method, and its flag is already true by then, so
        // it never opens a second copy of itself.
        if (!VideoCallSecondActivity.hasCreated) {
            startActivity(VideoCallSecondActivity.buildIntent(this, order));
        }
    }
}
