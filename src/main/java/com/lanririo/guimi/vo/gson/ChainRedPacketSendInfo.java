package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.io.Serializable;

/**
 * A sent chain red packet (red_packet/send). Serializable: the send screen hands it back to the
 * chat as the result extra "chain_red_packet".
 */
public class ChainRedPacketSendInfo extends BaseInfoModel implements Serializable {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private String red_order_id;
        private String coin_name;
        private String coin_num;
        private String red_count;
        private String desc;

        public String getRed_order_id() {
            return red_order_id;
        }

        public String getCoin_name() {
            return coin_name;
        }

        public String getCoin_num() {
            return coin_num;
        }

        public String getRed_count() {
            return red_count;
        }

        public String getDesc() {
            return desc;
        }
    }
}
