package com.lanririo.guimi.event;

/**
 * Show (true) or hide (false) the float window of a running video call. BaseActivity posts it on
 * every onResume; VideoCallService handles it while a call runs.
 */
public class VideoCallFloatWindowEvent {
    public boolean isShow;

    public VideoCallFloatWindowEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
