package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * Result wrapper of the order calls (create, receive): result is the order.
 */
public class DiDiOrderNetInfo extends BaseInfoModel {

    private DiDiOrder result;

    public DiDiOrder getResult() {
        return result;
    }
}
