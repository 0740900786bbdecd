/*
 * Holds one page of a chain red packet's grabs, nested as result.data. It carries the sender's
 * fields, the packet's text, coin and counts, the timeout flag, the login user's own grab and the
 * grab rows. Almost every value arrives as a string, including the counts and VIP codes. Code that
 * compares them as numbers or passes them to Userinfo's int methods must parse them first. Only
 * is_timeout and luckiest are ints.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * A chain red packet with one page of its grabs (red_packet/get_list). grab_info is the login
 * user's own grab; luckiest 1 marks the biggest one.
 */
public class ChainRedPacketGrabInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String envelop_aiai;
            private String envelop_nick;
            private String envelop_is_vip;
            /**
             * A raw comma-separated picture list. Userinfo.getAvatarUrl turns it into an address
             * from its first id, so "p1,p2" uses "p1".
             */
            private String envelop_pic_list;
            private String desc;
            private String coin_name;
            private String coin_num;
            /**
             * Both counts are strings, such as "10" and "3". Parse them before comparing, since as
             * text "10" sorts before "3".
             */
            private String red_count;
            private String left_count;
            private int is_timeout;
            /**
             * No default is set, so grab_info stays null when the answer has none; check it before
             * calling getNum().
             */
            private GrabInfoBean grab_info;
            private List<ListBean> list;

            public String getEnvelop_aiai() {
                return envelop_aiai;
            }

            public String getEnvelop_nick() {
                return envelop_nick;
            }

            public String getEnvelop_is_vip() {
                return envelop_is_vip;
            }

            public String getEnvelop_pic_list() {
                return envelop_pic_list;
            }

            public String getDesc() {
                return desc;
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

            public String getLeft_count() {
                return left_count;
            }

            public int getIs_timeout() {
                return is_timeout;
            }

            public GrabInfoBean getGrab_info() {
                return grab_info;
            }

            public List<ListBean> getList() {
                return list;
            }

            public static class GrabInfoBean {
                private String num;

                public String getNum() {
                    return num;
                }
            }

            public static class ListBean {
                private String aiai;
                private String nick;
                private String pic_list;
                private String is_vip;
                /**
                 * The grabbed amount as a string; show it as sent, or parse it for any sum.
                 */
                private String grab_num;
                private String create_time;
                private int luckiest;

                public String getAiai() {
                    return aiai;
                }

                public String getNick() {
                    return nick;
                }

                public String getPic_list() {
                    return pic_list;
                }

                public String getIs_vip() {
                    return is_vip;
                }

                public String getGrab_num() {
                    return grab_num;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public int getLuckiest() {
                    return luckiest;
                }
            }
        }
    }
}
