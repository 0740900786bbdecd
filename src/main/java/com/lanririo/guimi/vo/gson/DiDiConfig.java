package com.lanririo.guimi.vo.gson;

import java.util.List;

/**
 * The caller-side DIDI config: price per minute and extra-gift choices for voice, video and 约跳,
 * and the free uses the login user has left for each.
 */
public class DiDiConfig {

    private PriceConfigBean voice;
    private PriceConfigBean video;
    private PriceConfigBean yt;
    private int voice_free_num;
    private int video_free_num;
    private int yt_free_num;
    /**
     * 1 while the server takes voice / video DIDI from this client (0: version too low).
     */
    private int voice_call_switch;
    private int video_call_switch;

    public PriceConfigBean getVoice() {
        return voice;
    }

    public PriceConfigBean getVideo() {
        return video;
    }

    public PriceConfigBean getYt() {
        return yt;
    }

    public int getVoice_free_num() {
        return voice_free_num;
    }

    public int getVideo_free_num() {
        return video_free_num;
    }

    public int getYt_free_num() {
        return yt_free_num;
    }

    public int getVoice_call_switch() {
        return voice_call_switch;
    }

    public int getVideo_call_switch() {
        return video_call_switch;
    }

    public static class PriceConfigBean {
        private int price;
        private ExtraGiftInfoBean extra_gift_info;

        public int getPrice() {
            return price;
        }

        public ExtraGiftInfoBean getExtra_gift_info() {
            return extra_gift_info;
        }
    }

    public static class ExtraGiftInfoBean {
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }
    }

    /**
     * One extra gift the caller may add; extra_id goes back to the server with the order.
     */
    public static class ContentBean {
        private int price;
        private int extra_id;

        public int getPrice() {
            return price;
        }

        public int getExtra_id() {
            return extra_id;
        }
    }
}
