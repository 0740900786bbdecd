package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * A transfer-in (recharge) order: its trade number and the address the wallet app pays to.
 */
public class AlCoinIntoNetInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String trade_no;
        private String addr;

        public String getTrade_no() {
            return trade_no;
        }

        public String getAddr() {
            return addr;
        }
    }
}
