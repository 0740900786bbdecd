package com.lanririo.guimi.vo;

/**
 * One permission of a bought combo; the same fields as in the buy center.
 */
public class BuyRecordInnerInfo extends BuyCenterInnerInfo {
}
