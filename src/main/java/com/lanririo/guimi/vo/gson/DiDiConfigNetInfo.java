package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * Result wrapper of the caller-side config call.
 */
public class DiDiConfigNetInfo extends BaseInfoModel {

    private DiDiConfig result;

    public DiDiConfig getResult() {
        return result;
    }
}
