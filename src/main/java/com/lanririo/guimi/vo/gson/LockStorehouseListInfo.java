/*
 * Holds one page of lock records in three nested levels: result, then data, then list, where each
 * ListBean is one lock. A level stays null when the response leaves its key out, so a reader
 * checks result, data and list in turn before going through the entries.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * One page of the user's locks. Times are "YYYY-MM-DD hh:mm:ss".
 */
public class LockStorehouseListInfo extends BaseInfoModel {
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
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                /**
                 * Amount and both times stay strings exactly as sent. Nothing here parses them, so
                 * any sums or date math are left to whoever reads the beans.
                 */
                private String amount;
                private String content;
                private String create_time;
                private String expiry_time;

                public String getAmount() {
                    return amount;
                }

                public String getContent() {
                    return content;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public String getExpiry_time() {
                    return expiry_time;
                }
            }
        }
    }
}
