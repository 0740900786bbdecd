/*
 * Holds the chain config answer under result, with each value keyed by the server's name and read
 * only through getters. Fees, times and addresses arrive as strings, so transaction_fee must be
 * parsed before a fee is computed. The nested beans give the lock-period choices, each an id with
 * its text, plus the names of the wallet entries and the banner's image with its detail address.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * The chain config (/api/v2/chain/config): transfer fee rate, wallet app download url, lock
 * periods, wallet entries, activity banner and the toy page's rolling text.
 */
public class ChainDevicePlayerConfigInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String transaction_fee;
        private String android_download_url;
        /**
         * Each LockConfigBean pairs a numeric lock_id with that period's text; the list keeps the
         * server's order.
         */
        private List<LockConfigBean> lock_config;
        private List<EntryBean> entry;
        /**
         * No default is set, so an answer without an activity object leaves getActivity()
         * returning null.
         */
        private ActivityBean activity;
        /**
         * The four roll_ values belong together: the rolling text, its time value, and the title
         * and address of its detail page.
         */
        private String roll_content;
        private String roll_time;
        private String roll_detail_title;
        private String roll_detail_url;

        public String getTransaction_fee() {
            return transaction_fee;
        }

        public String getAndroid_download_url() {
            return android_download_url;
        }

        public List<LockConfigBean> getLock_config() {
            return lock_config;
        }

        public List<EntryBean> getEntry() {
            return entry;
        }

        public ActivityBean getActivity() {
            return activity;
        }

        public String getRoll_content() {
            return roll_content;
        }

        public String getRoll_time() {
            return roll_time;
        }

        public String getRoll_detail_title() {
            return roll_detail_title;
        }

        public String getRoll_detail_url() {
            return roll_detail_url;
        }

        public static class LockConfigBean {
            private int lock_id;
            private String content;

            public int getLock_id() {
                return lock_id;
            }

            public String getContent() {
                return content;
            }
        }

        public static class EntryBean {
            private String name;

            public String getName() {
                return name;
            }
        }

        public static class ActivityBean {
            private String image;
            private String detail_url;

            public String getImage() {
                return image;
            }

            public String getDetail_url() {
                return detail_url;
            }
        }
    }
}
