package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * Answer of /api/v2/game/get_lobby_info: the user's game coins, AIC and the exchange rate, and
 * the games of the lobby.
 */
public class GameLobbyInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int game_coin_balance;
        private String aif_balance;
        /** game coins given for one AIC */
        private int exchange_rate;
        private List<GameBean> game_list;

        public int getGame_coin_balance() {
            return game_coin_balance;
        }

        public String getAif_balance() {
            return aif_balance;
        }

        public int getExchange_rate() {
            return exchange_rate;
        }

        public List<GameBean> getGame_list() {
            return game_list;
        }

        public static class GameBean {
            private String name;
            private String url;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
