package com.lanririo.guimi.event;

/**
 * Posted on EventBus when the connected toy was matched to a known model (its modes can be shown).
 */
public class BlutoothDeviceModelEvent {
    public final boolean known;

    public BlutoothDeviceModelEvent(boolean known) {
        this.known = known;
    }
}
