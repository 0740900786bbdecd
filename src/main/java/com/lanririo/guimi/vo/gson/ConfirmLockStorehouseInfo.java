package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * Answer of a lock: the balance and the locked total after it.
 */
public class ConfirmLockStorehouseInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String balance_coin;
        private String locked_total;

        public String getBalance_coin() {
            return balance_coin;
        }

        public String getLocked_total() {
            return locked_total;
        }
    }
}
