package com.lanririo.guimi.vo.gson;

import java.io.Serializable;

/**
 * A DIDI match order as the server sends it (the result of create / receive, and the push a
 * driver gets). Serializable: it travels in intents. Field names keep the response's snake_case.
 * order_type: 1 follow notice, 2 voice, 3 video, 4 约跳, 5 treated like 4.
 */
public class DiDiOrder implements Serializable {

    private String order_no;
    private int order_type;
    /**
     * The other side's aiai number: the passenger's for a driver. Pages set it to the login
     * user's number before handing the order on.
     */
    private String aiai_num;
    /**
     * "1" is male.
     */
    private String gender;
    private String avatar;
    private String nick_name;
    private int user_type;
    private int is_vip;
    private String order_price;
    private int extra_gift_total;
    private String extra_gift_info;
    /**
     * Set only for order_type 1.
     */
    private FollowInfoBean follow_info;

    public String getOrder_no() {
        return order_no;
    }

    public int getOrder_type() {
        return order_type;
    }

    public String getAiai_num() {
        return aiai_num;
    }

    public void setAiai_num(String aiai_num) {
        this.aiai_num = aiai_num;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getUser_type() {
        return user_type;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getOrder_price() {
        return order_price;
    }

    public int getExtra_gift_total() {
        return extra_gift_total;
    }

    public String getExtra_gift_info() {
        return extra_gift_info;
    }

    public FollowInfoBean getFollow_info() {
        return follow_info;
    }

    /**
     * The user a follow notice (order_type 1) is about.
     */
    public static class FollowInfoBean implements Serializable {
        private String gender;
        private String nick_name;
        private String avatar;
        private int user_type;
        private int is_vip;

        public String getGender() {
            return gender;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getUser_type() {
            return user_type;
        }

        public int getIs_vip() {
            return is_vip;
        }
    }
}
