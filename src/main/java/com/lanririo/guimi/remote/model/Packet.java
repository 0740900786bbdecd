/*
 * Base message model for the remote protocol. It holds routing fields (from, to, ticket, session,
 * room, user), auth fields (access token, nonce, checksum, sign), and an Action/Status pair
 * describing what the packet requests or reports. The no-arg constructor stamps the current login
 * token and protocol version 2. toByteBuffer turns the packet into one newline-terminated text
 * frame through PacketParserUtils and returns it in a ByteBuffer positioned for reading.
 * Subclasses such as CrlPacket add their own fields and use the protected ones directly.
 */
package com.lanririo.guimi.remote.model;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.remote.PacketParserUtils;
import com.lanririo.guimi.util.LogUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class Packet implements Serializable {
    protected int version;
    protected String nonce;
    protected String checksum;
    protected String deviceId;
    /**
     * New packets read as error and invalid until the sender sets status and action.
     */
    protected Status status = Status.error;
    protected Action action = Action.invalid;
    protected String protocolVersion;
    protected String remark = "";
    /**
     * Filled by the no-arg constructor only when a user is logged in, and printed in full by
     * toString.
     */
    protected String accessToken;
    protected String from;
    protected String to;
    protected String ticket;
    protected String sessionId;
    protected JSONObject json;

    protected String content;
    protected String payload;

    protected int priority;
    protected int sequence;
    protected int channel;
    protected int flag;
    protected int errorCode;
    private String userId;
    private String roomId;
    /**
     * Defaults to android, and CrlPacket.copy carries it over to the copy.
     */
    protected String platform = "android";
    protected int mode;
    protected String sign;

    private String desc = "";

    public enum Status {
        ok, error
    }

    public enum Action {
        apply,
        apply_status,
        invite,
        check,
        check_status,
        accept,
        accept_status,
        conn_status,
        refuse,
        refuse_status,
        result,
        control,
        control_status,
        close,
        close_status,
        error,
        disconnect,
        alive,
        invalid,
        cancel,
        cancel_status,
        auth,
        auth_status,
        reset,
        reset_status,

        msg,
        didi,
        timingStart,
        timingEnd,
        timing_start_status,

    }

    public Packet() {
        // Reads the AccountHandler singleton at construction time. A packet built while logged out
        // therefore keeps a null token, even if login happens before the packet is sent.
        if (AccountHandler.getInstance().isLogin()) {
            accessToken = AccountHandler.getInstance().getAccessToken();
        }
        protocolVersion = "2";
    }

    /**
     * Does not chain to the no-arg constructor, so accessToken and protocolVersion stay null here
     * unless they are set afterwards.
     */
    public Packet(Action type) {

        setAction(type);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // action.name() relies on action never being null, which setAction enforces. Null string
        // fields print as the text null.
        sb.append("action:").append(action.name()).append(" ");
        sb.append("status:").append(status.toString()).append(" ");
        sb.append("access_token:").append(accessToken).append(" ");
        sb.append("from:").append(from).append(" ");
        sb.append("to:").append(to).append(" ");
        sb.append("tk:").append(ticket).append(" ");
        // mode is an int and is appended last with no trailing separator.
        sb.append("mode:").append(mode).append("");
        return sb.toString();
    }

    public ByteBuffer toByteBuffer() {
        ByteBuffer buf;
        try {
            // Serialization is delegated to PacketParserUtils, and any exception it throws is
            // handled by the catch below.
            String responseStr = PacketParserUtils.serializePacket(this);
            // Each packet goes out as a single line ending in a newline; the failure path below
            // also produces a lone newline.
            responseStr += "\n";
            LogUtils.log("Origin Packet write", responseStr);
            // getBytes() uses the platform default charset, so the buffer length counts encoded
            // bytes, not characters.
            byte[] responseByte = responseStr.getBytes();
            buf = ByteBuffer.allocate(responseByte.length);
            buf.put(responseByte);
            // flip sets the limit to the bytes written and the position to 0. For example, a
            // 20-byte string plus the newline gives position 0 and limit 21. Without the flip, a
            // writer would find nothing left to read.
            buf.flip();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the packet becomes an empty line. wrap already leaves position 0 and
            // limit 1, so no flip is needed here.
            String responseStr = "\n";
            byte[] responseByte = responseStr.getBytes();
            buf = ByteBuffer.wrap(responseByte);
        }

        return buf;
    }

    public Action getAction() {
        return action;
    }

    /**
     * 设置包的类型，默认为Action.invalid
     */
    public void setAction(Action type) {
        // Keeps action non-null at all times, which toString depends on.
        if (type == null) {
            throw new NullPointerException("Type cannot be null");
        }
        this.action = type;
    }

    public void setVersion(int v) {
        version = v;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String r) {
        remark = r;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
