package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tips of the "me" tab's rows: one entry a row tag.
 */
public class SettingTipsInfo extends BaseInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<Content> list;
        /** the entries by tag, filled by copyContent */
        public transient Map<String, Content> map = new HashMap<>();

        public void copyContent() {
            map = new HashMap<>();
            if (list != null) {
                for (Content content : list) {
                    map.put(content.tag, content);
                }
            }
        }
    }

    public static class Content {
        private String tag;
        private String tip;
        private int ver;
        /** 1: a red dot while ver is newer than the one the user has seen */
        private int type;
        /** 1: the tip always shows; otherwise only while ver is newer */
        private int text_type;

        public String getTip() {
            return tip;
        }

        public int getVer() {
            return ver;
        }

        public int getType() {
            return type;
        }

        public int getText_type() {
            return text_type;
        }
    }
}
