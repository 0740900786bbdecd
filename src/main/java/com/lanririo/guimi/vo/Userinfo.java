package com.lanririo.guimi.vo;

/**
 * A user as the other screens show one.
 */
public class Userinfo {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIP = 1;
    public static final int TYPE_ANGEL = 2;
    public static final int TYPE_GIRL = 3;
    public static final int TYPE_GIRL_GOD = 4;

    /**
     * True for the codes 1 to 4, false for 0 and anything else.
     */
    public static boolean isVipOrAngel(int isVip) {
        return isVip >= TYPE_VIP && isVip <= TYPE_GIRL_GOD;
    }
}
