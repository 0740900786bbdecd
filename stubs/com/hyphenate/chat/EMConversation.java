/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.chat.EMConversation: an in-memory
 * conversation. Only the members the app calls.
 */
package com.hyphenate.chat;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String conversationId;
    private final EMConversationType type;

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }
}
