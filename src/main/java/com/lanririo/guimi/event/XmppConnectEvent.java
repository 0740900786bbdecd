package com.lanririo.guimi.event;

/**
 * Posted when the control-server link comes up (true) or goes down (false).
 */
public class XmppConnectEvent {

    public boolean isConnected;

    public XmppConnectEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
