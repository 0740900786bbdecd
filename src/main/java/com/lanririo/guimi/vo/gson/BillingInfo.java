package com.lanririo.guimi.vo.gson;

/**
 * Billing state returned when a call's billing starts: the payer's balance and the price per
 * minute, both in aiai coins.
 */
public class BillingInfo {

    private int balance;
    private int to_call_price;

    public int getBalance() {
        return balance;
    }

    public int getTo_call_price() {
        return to_call_price;
    }
}
