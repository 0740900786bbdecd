package com.lanririo.guimi.event;

/**
 * The driver's call for a voice or video order has come in. DiDiMatchActivity starts billing for
 * orderNo and opens the call page with callId.
 */
public class DiDiCallEvent {
    public String orderNo;
    public String callId;

    public DiDiCallEvent(String orderNo, String callId) {
        this.orderNo = orderNo;
        this.callId = callId;
    }
}
