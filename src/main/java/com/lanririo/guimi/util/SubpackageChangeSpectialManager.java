/*
 * Answers per-channel feature checks (touch, API host, channel and platform filtering, company
 * name, standard build) by comparing the install channel from ChannelUtil, and fixed build-flavour
 * strings, against literal names. getInstance returns a new object every time, so the channel read
 * by loadChannel is cached only within the instance the caller holds.
 */
package com.lanririo.guimi.util;

import android.content.Context;

//渠道特殊处理
public class SubpackageChangeSpectialManager {

    /**
     * Install channel; stays empty until loadChannel runs.
     */
    String channel = "";

    public static SubpackageChangeSpectialManager getInstance() {
        return new SubpackageChangeSpectialManager();
    }

    private void loadChannel(Context context) {
        // The lookup runs only while StringUtils reports the field empty, so an empty result from
        // ChannelUtil is retried on the next check.
        if (!StringUtils.isNotEmpty(channel)) {
            channel = ChannelUtil.getChannel(context);
        }

    }

    public boolean isTouchEnabled(Context context) {
        boolean res = true;
        loadChannel(context);
        // Channel oppo_no_touch turns touch off.
        if ("oppo_no_touch".equals(channel)) {
            return false;
        }
        if ("meizu_no_touch".equals(channel) && "major".equals("aif")) {
            return false;
        }
        return res;
    }

    public boolean isApiHostDefault(Context context) {
        boolean res = true;
        loadChannel(context);
        String apiHost = PrefUtils.getString("host", "");
        // Exact string match against one URL, so an unset host, read as the empty default, counts
        // as non-default.
        boolean isDefault = apiHost.equals("http://api.vendor.example");
        if ("meizu_no_touch".equals(channel) && "major".equals("aif") && !isDefault) {
            return false;
        }
        return res;
    }

    //渠道过滤
    public boolean isChannelAllowed(Context context) {
        boolean res = true;
        loadChannel(context);
        // Channels oppo_no_touch, vivo and anzhi_no_touch are rejected by name alone.
        if ("oppo_no_touch".equals(channel)) {
            return false;
        }
        if ("vivo".equals(channel)) {
            return false;
        }
        if ("anzhi_no_touch".equals(channel)) {
            return false;
        }
        if ("yinyongbao".equals(channel) && !"aif".equals("major")) {
            return false;
        }
        if ("xaacommunity".equals("aif")) {
            return false;
        }
        if ("xaavideo".equals("aif")) {
            if ("huawei_no_touch".equals(channel)) {
                return false;
            }
        }

        return res;
    }

    //渠道+平台过滤
    public boolean isPlatformAllowed(Context context) {
        boolean res = true;
        loadChannel(context);
        if ("yinyongbao".equals(channel)) {
            res = "aif".equals("major");
        }
        if ("aif".equals("xaacommunity") && "oppo_no_touch".equals(channel)) {
            res = false;
        }
        return res;
    }


    /**
     * the software company name
     */
    public String getCompanyName(Context context) {
        String res = "Northwind Ltd";
        if ("xaavideo".equals("aif") || "xaacommunity".equals("aif")) {
            res = "Tailspin Ltd";
        } else if ("xaaplus".equals("aif")) {
            res = "Contoso Ltd";
        } else if ("aif".equals("aif")) {
            res = "Fabrikam Ltd";
        } else {
            if ("sanxing".equals(channel)) {
                if (!"major".equals("aif")) {
                    res = "Contoso Ltd";
                }
            }
        }
        return res;
    }

    /**
     * 是否是常规版本
     */
    public boolean isStandardBuild(Context context) {
        boolean res = true;
        if ("xaavideo".equals("aif") || "xaacommunity".equals("aif")) {
            res = false;
        }
        return res;
    }
}
