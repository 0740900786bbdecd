/*
 * Plain data for an account reply: a result object holding a locked amount, a balance and an
 * address as strings, plus an int binding status.
 */
package com.lanririo.guimi.vo.gson;

import android.annotation.SuppressLint;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * 说明：ai链提现 网络数据 entity
 * AI链钱包余额
 */
@SuppressLint("ParcelCreator")
public class ChainAccountNetInfo extends BaseInfoModel {
    /**
     * Null until set, so check getResult() before reading any amount.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * locked_amount : 锁定提现金额
         * wallet_address : 钱包地址
         * balance_coin : AI钱包余额
         * bind_status : 绑定状态
         */
        private String locked_amount;
        private String wallet_address;
        /**
         * Amounts are kept as text, so arithmetic or comparison needs a parse first, and an absent
         * value is null rather than 0.
         */
        private String balance_coin;
        /**
         * An int, so an absent status reads as 0.
         */
        private int bind_status;

        public String getLocked_amount() {
            return locked_amount;
        }

        public void setLocked_amount(String locked_amount) {
            this.locked_amount = locked_amount;
        }

        public String getWallet_address() {
            return wallet_address;
        }

        public void setWallet_address(String wallet_address) {
            this.wallet_address = wallet_address;
        }

        public String getBalance_coin() {
            return balance_coin;
        }

        public void setBalance_coin(String balance_coin) {
            this.balance_coin = balance_coin;
        }

        public int getBind_status() {
            return bind_status;
        }

        public void setBind_status(int bind_status) {
            this.bind_status = bind_status;
        }
    }
}
