package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * The notices of the chain config (/api/v2/chain/config, field notice). type 1 scrolls four
 * times, any other type without end.
 */
public class AnnouceNetInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<NoticeBean> notice;

        public List<NoticeBean> getNotice() {
            return notice;
        }

        public static class NoticeBean {
            private String content;
            private int type;

            public String getContent() {
                return content;
            }

            public int getType() {
                return type;
            }
        }
    }
}
