package com.lanririo.guimi.service;

import com.lanririo.guimi.event.VoiceCallFloatWindowEvent;
import com.lanririo.guimi.ui.VoiceCallActivity;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.greenrobot.eventbus.Subscribe;

/**
 * 语音通话服务：runs while a voice call lasts and keeps the call state in its static fields.
 * VoiceCallActivity starts it with the order and stops it on hang-up.
 */
public class VoiceCallService extends CallService {

    public static boolean isVoiceCall = false;
    public static DiDiOrder didiOrder;
    /**
     * Price per minute of the current call (aiai coins), the seconds it has lasted, and the seconds
     * it may last (0 is no limit).
     */
    public static int callPrice = 0, callTime = 0, canCallTime = 0;

    @Override
    boolean startCall(DiDiOrder order) {
        didiOrder = order != null ? order : didiOrder;
        if (isVoiceCall) {
            return false;
        }
        isVoiceCall = true;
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
        isVoiceCall = false;
        didiOrder = null;
        callPrice = callTime = canCallTime = 0;
        return order;
    }

    @Override
    int billType() {
        return 1;
    }

    @Override
    Class<?> callPage() {
        return VoiceCallActivity.class;
    }

    @Subscribe
    public void onVoiceCallFloatWindowEvent(VoiceCallFloatWindowEvent event) {
        showCallFloatWindow(event.isShow && isVoiceCall);
    }
}
