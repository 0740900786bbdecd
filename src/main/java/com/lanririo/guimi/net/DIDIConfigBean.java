package com.lanririo.guimi.net;

import java.util.List;

/**
 * The receiving side's DIDI settings (司机端): which orders the user takes (switches "0"/"1") and,
 * for voice, video and 约跳, the average star, the number of comments and the comment labels.
 */
public class DIDIConfigBean extends BaseInfoModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String follow_status;
        private String voice_status;
        private String video_status;
        private String yt_status;
        private VoiceBean voice;
        private VideoBean video;
        private YtBean yt;

        public String getFollow_status() {
            return follow_status;
        }

        public String getVoice_status() {
            return voice_status;
        }

        public String getVideo_status() {
            return video_status;
        }

        public String getYt_status() {
            return yt_status;
        }

        public VoiceBean getVoice() {
            return voice;
        }

        public VideoBean getVideo() {
            return video;
        }

        public YtBean getYt() {
            return yt;
        }

        public static class VoiceBean extends CommentBean<VoiceBean.FinishLabelBean> {
            public static class FinishLabelBean extends LabelBean {
            }
        }

        public static class VideoBean extends CommentBean<VideoBean.FinishLabelBeanX> {
            public static class FinishLabelBeanX extends LabelBean {
            }
        }

        public static class YtBean extends CommentBean<YtBean.FinishLabelBeanXX> {
            public static class FinishLabelBeanXX extends LabelBean {
            }
        }
    }

    /**
     * The comment summary of one kind of order.
     */
    public static class CommentBean<L extends LabelBean> {
        private double avg_star;
        private int comment_total;
        private List<L> finish_label;

        public double getAvg_star() {
            return avg_star;
        }

        public int getComment_total() {
            return comment_total;
        }

        public List<L> getFinish_label() {
            return finish_label;
        }
    }

    /**
     * A label the other side gave after an order, and how many times.
     */
    public static class LabelBean {
        private String label_content;
        private int label_id;
        private int comment_total;

        public String getLabel_content() {
            return label_content;
        }

        public int getLabel_id() {
            return label_id;
        }

        public int getComment_total() {
            return comment_total;
        }
    }
}
