package com.lanririo.guimi.event;

/**
 * Show (true) or hide (false) the float window of a running voice call. BaseActivity posts it on
 * every onResume; VoiceCallService handles it while a call runs.
 */
public class VoiceCallFloatWindowEvent {
    public boolean isShow;

    public VoiceCallFloatWindowEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
