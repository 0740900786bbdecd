package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * Answer of /api/v2/chain/user/user_buy_combo: the game coins left after buying a combo.
 */
public class BuyVipServiceResponse extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int game_coin_balance;

        public int getGame_coin_balance() {
            return game_coin_balance;
        }
    }
}
