package com.lanririo.guimi.event;

import com.lanririo.guimi.vo.gson.DiDiOrder;

/**
 * A 约跳 (remote) order has been taken by a driver. DiDiMatchActivity opens the remote page for it.
 */
public class DiDiYueTiaoEvent {
    public DiDiOrder order;

    public DiDiYueTiaoEvent(DiDiOrder order) {
        this.order = order;
    }
}
