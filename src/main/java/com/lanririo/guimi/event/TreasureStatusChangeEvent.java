package com.lanririo.guimi.event;

/**
 * Posted when a wish order on a goods round was answered, so lists showing it reload.
 */
public class TreasureStatusChangeEvent {
    public final String goodsFightId;

    public TreasureStatusChangeEvent(String goodsFightId) {
        this.goodsFightId = goodsFightId;
    }
}
