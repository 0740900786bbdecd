/*
 * Call page for voice orders. CallActivity's hooks read the call state, call time and running
 * order from VoiceCallService's static fields. Hiding the float window posts a
 * VoiceCallFloatWindowEvent on the default EventBus. Unlike the video page, it keeps
 * CallActivity's own startCall and onCallStarted.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.VoiceCallFloatWindowEvent;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音通话页面：VoiceCallService runs the call.
 */
public class VoiceCallActivity extends CallActivity {

    /**
     * Static, so it is one flag shared by all instances; setActive is its only writer here.
     */
    public static boolean isActive = false;

    public VoiceCallActivity() {
        super(R.string.voice_call, VoiceCallService.class);
    }

    /**
     * 乘客：匹配成功，司机已打来（callId）
     */
    public static Intent buildDiDiPassengerIntent(Context context, DiDiOrder order, String callId) {
        return buildIntent(context, VoiceCallActivity.class, order, callId, true);
    }

    /**
     * 司机：接单成功，打给乘客
     */
    public static Intent buildDiDiDriverIntent(Context context, DiDiOrder order) {
        return buildIntent(context, VoiceCallActivity.class, order, null, false);
    }

    @Override
    void setActive(boolean active) {
        isActive = active;
    }

    @Override
    boolean isCalling() {
        return VoiceCallService.isVoiceCall;
    }

    @Override
    int getCallTime() {
        return VoiceCallService.callTime;
    }

    @Override
    DiDiOrder getRunningOrder() {
        return VoiceCallService.didiOrder;
    }

    @Override
    void hideFloatWindow() {
        EventBus.getDefault().post(new VoiceCallFloatWindowEvent(false));
    }
}
