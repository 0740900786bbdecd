/*
 * The red-envelope reply sits two levels deep: result holds a data object, and that object carries
 * the order id, several envelop_-prefixed user fields, the coin name and total, two counts and
 * several int flags. Reading any field takes getResult().getData() first, and either step can
 * return null.
 */
package com.lanririo.guimi.vo.gson;

import android.annotation.SuppressLint;

import com.lanririo.guimi.net.BaseInfoModel;

/**
 * 说明：查看红包or领取红包 的结果
 */
@SuppressLint("ParcelCreator")
public class ChainRedLookOverInfo extends BaseInfoModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * A wrapper level with no fields of its own besides data. Both result and data must be
         * non-null before any DataBean field can be read.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean {
            /**
             * The order id and coin_total below stay text, so the total is neither parsed nor
             * rounded here; comparing it numerically needs a parse first.
             */
            private String red_order_id;
            private String envelop_aiai;
            private String envelop_nick;
            /**
             * A String, the same type that MiningRankListInfo.ListBean.isVipOrAngel and
             * getSignResource accept, so it can be passed to them directly. Both helpers parse it
             * with Integer.parseInt.
             */
            private String envelop_is_vip;
            private String envelop_gender;
            private String envelop_pic_list;
            private String coin_name;
            private String coin_total;
            /**
             * red_count and left_count are independent ints, and nothing here keeps left_count
             * within 0..red_count. The caller works out any derived figure, for example 10 total
             * with 3 left means 7 taken.
             */
            private int red_count;
            private String desc;
            private int left_count;//剩余红包个数
            /**
             * is_grab, red_type, is_receive_red and is_timeout are raw ints with no constants
             * defined here. An absent key leaves each at 0, which cannot be told apart from an
             * explicit 0.
             */
            private int is_grab;
            private int red_type;
            private int is_receive_red;
            private int is_timeout;//是否过期

            public String getRed_order_id() {
                return red_order_id;
            }

            public void setRed_order_id(String red_order_id) {
                this.red_order_id = red_order_id;
            }

            public int getIs_timeout() {
                return is_timeout;
            }

            public void setIs_timeout(int is_timeout) {
                this.is_timeout = is_timeout;
            }

            public String getEnvelop_aiai() {
                return envelop_aiai;
            }

            public void setEnvelop_aiai(String envelop_aiai) {
                this.envelop_aiai = envelop_aiai;
            }

            public String getEnvelop_nick() {
                return envelop_nick;
            }

            public void setEnvelop_nick(String envelop_nick) {
                this.envelop_nick = envelop_nick;
            }

            public String getEnvelop_is_vip() {
                return envelop_is_vip;
            }

            public void setEnvelop_is_vip(String envelop_is_vip) {
                this.envelop_is_vip = envelop_is_vip;
            }

            public String getEnvelop_gender() {
                return envelop_gender;
            }

            public void setEnvelop_gender(String envelop_gender) {
                this.envelop_gender = envelop_gender;
            }

            public String getEnvelop_pic_list() {
                return envelop_pic_list;
            }

            public void setEnvelop_pic_list(String envelop_pic_list) {
                this.envelop_pic_list = envelop_pic_list;
            }

            public String getCoin_name() {
                return coin_name;
            }

            public void setCoin_name(String coin_name) {
                this.coin_name = coin_name;
            }

            public String getCoin_total() {
                return coin_total;
            }

            public void setCoin_total(String coin_total) {
                this.coin_total = coin_total;
            }

            public int getRed_count() {
                return red_count;
            }

            public void setRed_count(int red_count) {
                this.red_count = red_count;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public int getLeft_count() {
                return left_count;
            }

            public void setLeft_count(int left_count) {
                this.left_count = left_count;
            }

            public int getIs_grab() {
                return is_grab;
            }

            public void setIs_grab(int is_grab) {
                this.is_grab = is_grab;
            }

            public int getRed_type() {
                return red_type;
            }

            public void setRed_type(int red_type) {
                this.red_type = red_type;
            }

            public int getIs_receive_red() {
                return is_receive_red;
            }

            public void setIs_receive_red(int is_receive_red) {
                this.is_receive_red = is_receive_red;
            }
        }

    }
}
