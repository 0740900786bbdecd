package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * Answer of /api/v2/game/coin/combo_list: the VIP combos, their price and whether the user has
 * them.
 */
public class GameVipInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int game_coin_balance;
        private List<ComboListBean> combo_list;

        public int getGame_coin_balance() {
            return game_coin_balance;
        }

        public List<ComboListBean> getCombo_list() {
            return combo_list;
        }

        public static class ComboListBean {
            private int id;
            private String name;
            /** price shown in AIC */
            private String AIF;
            /** price charged in game coins */
            private int game_coin;
            /** 1 when the user already has the combo */
            private int is_has;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAIF() {
                return AIF;
            }

            public int getGame_coin() {
                return game_coin;
            }

            public int getIs_has() {
                return is_has;
            }
        }
    }
}
