package com.lanririo.guimi.service;

import com.lanririo.guimi.event.VideoCallFloatWindowEvent;
import com.lanririo.guimi.ui.VideoCallActivity;
import com.lanririo.guimi.ui.VideoCallSecondActivity;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.greenrobot.eventbus.Subscribe;

/**
 * 视频通话服务：runs while a video call lasts and keeps the call state in its static fields.
 * VideoCallActivity starts it with the order; the call pages stop it on hang-up.
 */
public class VideoCallService extends CallService {

    public static boolean isVideoCall = false;
    public static DiDiOrder didiOrder;
    /**
     * Price per minute of the current call (aiai coins), the seconds it has lasted, and the seconds
     * it may last (0 is no limit).
     */
    public static int callPrice = 0, callTime = 0, canCallTime = 0;

    @Override
    boolean startCall(DiDiOrder order) {
        didiOrder = order != null ? order : didiOrder;
        if (isVideoCall) {
            return false;
        }
        isVideoCall = true;
        callTime = 0;
        return true;
    }

    @Override
    boolean nextSecond() {
        return ++callTime < canCallTime || canCallTime <= 0;
    }

    @Override
    DiDiOrder endCall() {
        DiDiOrder order = didiOrder;
        isVideoCall = false;
        didiOrder = null;
        callPrice = callTime = canCallTime = 0;
        return order;
    }

    @Override
    int billType() {
        return 2;
    }

    @Override
    Class<?> callPage() {
        return VideoCallSecondActivity.isActive ? VideoCallSecondActivity.class : VideoCallActivity.class;
    }

    @Subscribe
    public void onVideoCallFloatWindowEvent(VideoCallFloatWindowEvent event) {
        showCallFloatWindow(event.isShow && isVideoCall);
    }
}
