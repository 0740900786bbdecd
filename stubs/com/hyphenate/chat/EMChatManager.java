/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.chat.EMChatManager: conversations
 * kept in memory, no server. Only the members the app calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager() {
    }

    /**
     * The conversation with id, or null if there is none and createIfNotExists is false.
     */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversations);
    }

    public synchronized void deleteConversation(String id, boolean deleteMessages) {
        conversations.remove(id);
    }

    /**
     * Sending has no server to go to: the message is stored in its conversation as sent.
     */
    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        saveMessage(message);
    }

    /**
     * Stores a message in its conversation. An incoming message is then handed to the message
     * listeners, as the service would deliver it.
     */
    public void saveMessage(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat
                ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat;
        getConversation(message.conversationId(), type, true).appendMessage(message);
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            List<EMMessageListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(listeners);
            }
            for (EMMessageListener listener : copy) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
