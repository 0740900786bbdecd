package com.lanririo.guimi.vo.gson;

/**
 * 说明：alcoin 交易记录数据
 */
public class AlCoinTransferDetailInfo {
}
