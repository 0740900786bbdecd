package com.lanririo.guimi.event;

/**
 * Posted when the connected toy's certificate check ends: true = the toy may mine.
 */
public class MiningDeviceEvent {

    public boolean isMineable;

    public MiningDeviceEvent(boolean isMineable) {
        this.isMineable = isMineable;
    }
}
