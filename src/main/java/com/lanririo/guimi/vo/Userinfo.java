package com.lanririo.guimi.vo;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.util.net.ParamsUtils;

import org.json.JSONObject;

/**
 * A user as the other screens show one.
 */
public class Userinfo {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIP = 1;
    public static final int TYPE_ANGEL = 2;
    public static final int TYPE_GIRL = 3;
    public static final int TYPE_GIRL_GOD = 4;

    private String aiaiNum;
    private String nickName;
    private String picList;
    private int user_type;
    private int isVip;
    private int gender;
    private int onlineStatus;

    /**
     * True for the codes 1 to 4, false for 0 and anything else.
     */
    public static boolean isVipOrAngel(int isVip) {
        return isVip >= TYPE_VIP && isVip <= TYPE_GIRL_GOD;
    }

    /**
     * The badge of a VIP code; 0 when the code has none.
     */
    public static int getSignResource(int isVip) {
        switch (isVip) {
            case TYPE_VIP:
                return R.drawable.ic_sign_vip_male;
            case TYPE_ANGEL:
                return R.drawable.ic_sign_vip_female;
            case TYPE_GIRL:
                return R.drawable.ic_sign_vip_girl;
            case TYPE_GIRL_GOD:
                return R.drawable.ic_sign_vip_girl_god;
            default:
                return 0;
        }
    }

    /**
     * The avatar address of a picture list (picture ids, comma separated; the first is the
     * avatar). A full address is kept as it is; an empty list gives "".
     */
    public static String getAvatarUrl(String picList) {
        if (picList == null || picList.trim().length() == 0) {
            return "";
        }
        String first = picList.split(",")[0].trim();
        return first.startsWith("http") ? first : ParamsUtils.appendCommonQuery(Define.downloadPicPrefixUrl + first);
    }

    /**
     * A user from the server's user object (aiai_num, nick_name, pic_list, user_type, is_vip,
     * gender, online_status).
     */
    public static Userinfo parse(JSONObject json) {
        Userinfo user = new Userinfo();
        user.aiaiNum = json.optString("aiai_num");
        user.nickName = json.optString("nick_name");
        user.picList = json.optString("pic_list");
        user.user_type = json.optInt("user_type");
        user.isVip = json.optInt("is_vip");
        user.gender = json.optInt("gender");
        user.onlineStatus = json.optInt("online_status");
        return user;
    }

    public String getAiaiNum() {
        return aiaiNum;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUser_type() {
        return user_type;
    }

    public int getIsVip() {
        return isVip;
    }

    public boolean isVipOrAngel() {
        return isVipOrAngel(isVip);
    }

    public int getSignResource() {
        return getSignResource(isVip);
    }

    public String getThumbnail() {
        return getAvatarUrl(picList);
    }

    public int getGender() {
        return gender;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }
}
