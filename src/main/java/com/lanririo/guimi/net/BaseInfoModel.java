package com.lanririo.guimi.net;

/**
 * The envelope of every server answer: ret 0 is success, ret 1 a failure with errorcode and
 * errormsg. Models of answers with a result extend it.
 */
public class BaseInfoModel {
    public static final int NET_RET_KEY_SUCCESSFUL = 0;
    public static final int NET_RET_KEY_FAITURE = 1;

    public int ret = -1;
    public int errorcode;
    public String errormsg;
}
