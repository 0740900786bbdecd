package com.lanririo.guimi.vo;

import org.json.JSONObject;

/**
 * A global (broadcast) message that the control server pushes with a {@code msg} packet, shown to
 * every user. Keys of the packet JSON: {@code msg} (the text; {@code content} when there is no
 * {@code msg}), {@code from_nick_name}, {@code to_nick_name}, {@code priority}.
 */
public class GlobalMsg {

    /** When the app received it, in ms (set by the receiver). */
    public long receiveIime;
    public String fromNickName;
    public String toNickName;
    /** Higher shows first. */
    public int priority;
    public String msg;

    /**
     * Never null: a null or empty object gives a message with no text.
     */
    public static GlobalMsg parseJson(JSONObject json) {
        GlobalMsg globalMsg = new GlobalMsg();
        if (json == null) {
            return globalMsg;
        }
        globalMsg.msg = json.optString("msg", json.optString("content", ""));
        globalMsg.fromNickName = json.optString("from_nick_name", "");
        globalMsg.toNickName = json.optString("to_nick_name", "");
        globalMsg.priority = json.optInt("priority", 0);
        return globalMsg;
    }
}
