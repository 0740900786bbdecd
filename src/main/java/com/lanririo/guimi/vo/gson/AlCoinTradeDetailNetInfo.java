/*
 * Holds one page of the chain trade list, nested as result.data. is_end tells a caller whether
 * another page should be requested, and list holds this page's rows. Each row carries a numeric
 * type and a separate string transaction_type; both are kept exactly as sent.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * One page of chain transactions. is_end 1 marks the last page; type 3 is a transfer in, 4 a
 * transfer out.
 */
public class AlCoinTradeDetailNetInfo extends BaseInfoModel {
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
            private int is_end;
            /**
             * No default is set, so an answer without list leaves getList() returning null; check
             * it before iterating.
             */
            private List<ListBean> list;

            public int getIs_end() {
                return is_end;
            }

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                private int type;
                private String order_id;
                private String transaction_type;
                private String create_time;
                /**
                 * The amount stays a string as the server formats it; parse it before summing.
                 */
                private String amount;

                public int getType() {
                    return type;
                }

                public String getOrder_id() {
                    return order_id;
                }

                public String getTransaction_type() {
                    return transaction_type;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public String getAmount() {
                    return amount;
                }
            }
        }
    }
}
