/*
 * Holds the answer of the chain transaction-detail call. Its result wraps one transaction whose
 * fields carry the server's key names and are only read through getters. The ids, status text and
 * times arrive as strings and are handed on exactly as sent.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * One chain transaction (get_transaction_detail). type "1" is a transfer in, which has no address
 * or fee.
 */
public class AifTransactionDetail extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String order_id;
        private String type;
        /**
         * amount and poundage are strings as the server formats them, so they must be parsed
         * before any arithmetic.
         */
        private String amount;
        private String status_msg;
        private String create_time;
        private String address;
        private String poundage;

        public String getOrder_id() {
            return order_id;
        }

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getStatus_msg() {
            return status_msg;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getAddress() {
            return address;
        }

        public String getPoundage() {
            return poundage;
        }
    }
}
