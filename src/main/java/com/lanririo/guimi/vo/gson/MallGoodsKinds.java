/*
 * Carries the list of goods kinds, where each KindBean pairs an id with the name shown for it. The
 * list is null when the response leaves it out.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * Answer of /api/v2/mall/goods_kinds: the kinds the staging mall's header offers as a table.
 */
public class MallGoodsKinds extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<KindBean> list;

        public List<KindBean> getList() {
            return list;
        }

        public static class KindBean {
            /**
             * Kept as the server's string rather than a number.
             */
            private String kind_id;
            private String kind_name;

            public String getKind_id() {
                return kind_id;
            }

            public String getKind_name() {
                return kind_name;
            }
        }
    }
}
