package com.lanririo.guimi.event;

/**
 * Posted on EventBus when the play mode changes. Self play: 0 music, 1 vibration, 2 sensor;
 * interaction: 0 music, 1 standard mode.
 */
public class SelfModelChangeEvent {
    public final int mode;

    public SelfModelChangeEvent(int mode) {
        this.mode = mode;
    }
}
