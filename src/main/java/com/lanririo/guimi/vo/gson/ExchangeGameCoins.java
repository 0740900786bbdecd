package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * Answer of /api/v2/game/coin/recharge: the balances after AIC were exchanged for game coins.
 */
public class ExchangeGameCoins extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int game_coin_balance;
        private String aif_balance;

        public int getGame_coin_balance() {
            return game_coin_balance;
        }

        public String getAif_balance() {
            return aif_balance;
        }
    }
}
