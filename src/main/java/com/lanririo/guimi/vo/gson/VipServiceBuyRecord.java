/*
 * Carries the bought-combo record: result holds a list in which each ListBean is one purchase,
 * with the combo's name, the game coins it cost and when it was bought.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * Answer of /api/v2/game/coin/bought_combo_list: the combos the user bought.
 */
public class VipServiceBuyRecord extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String name;
            /**
             * An int, unlike the string AIC amounts in the other beans; it is 0 when the response
             * leaves it out.
             */
            private int game_coin;
            private String buy_time;

            public String getName() {
                return name;
            }

            public int getGame_coin() {
                return game_coin;
            }

            public String getBuy_time() {
                return buy_time;
            }
        }
    }
}
