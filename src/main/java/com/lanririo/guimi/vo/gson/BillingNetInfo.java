package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * Result wrapper of the start-billing call.
 */
public class BillingNetInfo extends BaseInfoModel {

    private BillingInfo result;

    public BillingInfo getResult() {
        return result;
    }
}
