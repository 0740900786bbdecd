/*
 * Carries one answer of the goods list: result holds a list of ListBean, each one goods item with
 * an id, name, price, image and label. All five stay strings, so formatting the price and any
 * arithmetic on it fall to whoever reads these beans.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * Answer of /api/v2/mall/goods_list: the staging mall's goods, optionally of one kind.
 */
public class StagingMallGoodsList extends BaseInfoModel {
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
            private String goods_id;
            private String goods_name;
            private String goods_price;
            private String goods_img;
            /**
             * Null whenever the response leaves the label out, so a view showing it checks for
             * that first.
             */
            private String active_goods_label;

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getActive_goods_label() {
                return active_goods_label;
            }
        }
    }
}
