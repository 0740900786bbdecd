/*
 * Holds a ranking-list reply and decides how each entry's vip type is shown. The result carries an
 * int total, a ranking string, an end flag, an update time and the list of entries, and each entry
 * keeps its vip type as a string. The static helpers on the entry parse that string into one of
 * the five TYPE_ constants at the bottom of the outer class. They use it either to test for the
 * four marked types or to pick the badge resource to display.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.R;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.util.StringUtils;

import java.util.List;

public class MiningRankListInfo extends BaseInfoModel{
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private int addition_total;
        /**
         * Text here, while each list entry's ranking is an int, so comparing the two needs a
         * parse.
         */
        private String ranking;//排名
        private List<ListBean> list;
        /**
         * An int flag with no constants here; an absent value reads as 0.
         */
        private int is_end;
        private String update_time;

        public int getIs_end() {
            return is_end;
        }

        public void setIs_end(int is_end) {
            this.is_end = is_end;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public int getAddition_total() {
            return addition_total;
        }

        public void setAddition_total(int addition_total) {
            this.addition_total = addition_total;
        }

        public String getRanking() {
            return ranking;
        }

        public void setRanking(String ranking) {
            this.ranking = ranking;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String recharged_total;
            private String charm_total;
            private int aiai_num;
            private String dig_wealth;
            private String picList;
            private String nickName;
            private String level;
            private String gender;
            private String is_vip;
            private String user_type;
            /**
             * 排名
             */
            private int ranking;

            public String getRecharged_total() {
                return recharged_total;
            }

            public void setRecharged_total(String recharged_total) {
                this.recharged_total = recharged_total;
            }

            public String getCharm_total() {
                return charm_total;
            }

            public void setCharm_total(String charm_total) {
                this.charm_total = charm_total;
            }

            public int getAiai_num() {
                return aiai_num;
            }

            public void setAiai_num(int aiai_num) {
                this.aiai_num = aiai_num;
            }

            public String getDig_wealth() {
                return dig_wealth;
            }

            public void setDig_wealth(String dig_wealth) {
                this.dig_wealth = dig_wealth;
            }

            public String getPicList() {
                return picList;
            }

            public void setPicList(String picList) {
                this.picList = picList;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public String getGender() {
                return gender;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public String getIs_vip() {
                return is_vip;
            }

            public void setIs_vip(String is_vip) {
                this.is_vip = is_vip;
            }

            public String getUser_type() {
                return user_type;
            }

            public void setUser_type(String user_type) {
                this.user_type = user_type;
            }

            public int getRanking() {
                return ranking;
            }

            public void setRanking(int ranking) {
                this.ranking = ranking;
            }

            /**
             * Passes this entry's is_vip to the static overload, so a bean and a bare string
             * follow the same rules.
             */
            public boolean isVipOrAngel() {
                return isVipOrAngel(is_vip);
            }

            /**
             * Input that StringUtils.isEmpty reports as empty counts as 0; any other input must be
             * a decimal integer, or Integer.parseInt throws NumberFormatException. Example: "3"
             * parses to TYPE_GIRL and returns true, while "0" or "7" return false because only 1
             * through 4 are listed.
             */
            public static boolean isVipOrAngel(String vipType) {
                int type = StringUtils.isEmpty(vipType) ? 0 : Integer.parseInt(vipType);
                if (type == TYPE_VIP || type == TYPE_ANGEL || type == TYPE_GIRL|| type == TYPE_GIRL_GOD) {
                    return true;
                }
                return false;
            }

            public int getSignResource() {
                return getSignResource(is_vip);
            }

            /**
             * Unlike isVipOrAngel, this parses vipType with no empty check, so null or empty input
             * throws NumberFormatException instead of falling back to TYPE_NONE. Example: "2"
             * matches TYPE_ANGEL and returns R.drawable.ic_sign_vip_female, while "0" or an
             * unlisted number such as 9 returns R.color.transparent.
             */
            public static int getSignResource(String vipType) {
                int sign_resource;
                switch (Integer.parseInt(vipType)) {
                    case TYPE_VIP:
                        sign_resource = R.drawable.ic_sign_vip_male;
                        break;
                    case TYPE_ANGEL:
                        sign_resource = R.drawable.ic_sign_vip_female;
                        break;
                    case TYPE_GIRL:
                        sign_resource = R.drawable.ic_sign_vip_girl;
                        break;
                    case TYPE_GIRL_GOD:
                        sign_resource = R.drawable.ic_sign_vip_girl_god;
                        break;
                    case TYPE_NONE:
                    default:
                        // The fallback is a color resource id, not a drawable, so the caller
                        // always gets an int id and must accept a color id as a badge source.
                        sign_resource = R.color.transparent;
                        break;
                }

                return sign_resource;
            }
        }
    }

    /**
     * Declared on the outer class and used unqualified inside the nested static ListBean. The
     * values 1 to 4 are exactly the ones isVipOrAngel accepts and getSignResource maps, so adding
     * a type means updating both methods.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIP = 1;
    public static final int TYPE_ANGEL = 2;
    public static final int TYPE_GIRL = 3;
    public static final int TYPE_GIRL_GOD = 4;

}
