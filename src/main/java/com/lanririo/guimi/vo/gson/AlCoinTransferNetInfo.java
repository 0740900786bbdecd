/*
 * Holds the answer to a transfer-out request; its result carries only the new order's id.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * A transfer-out (withdraw) order.
 */
public class AlCoinTransferNetInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String order_id;

        public String getOrder_id() {
            return order_id;
        }
    }
}
