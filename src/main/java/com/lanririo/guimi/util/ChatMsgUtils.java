package com.lanririo.guimi.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * Questions about the messages of a chat conversation.
 */
public class ChatMsgUtils {
    /** Hyphenate's attribute naming the ids a group message mentions ("ALL" for everyone). */
    public static final String AT_LIST_KEY = "em_at_list";
    private static final ChatMsgUtils INSTANCE = new ChatMsgUtils();

    public static ChatMsgUtils getInstance() {
        return INSTANCE;
    }

    /**
     * True when an unread message of the group conversation mentions the signed-in user.
     */
    public boolean hasAtMeMessage(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, false);
        String me = EMClient.getInstance().getCurrentUser();
        if (conversation == null || me == null) {
            return false;
        }
        for (EMMessage message : conversation.getAllMessages()) {
            String atList = message.getStringAttribute(AT_LIST_KEY, "");
            if (message.isUnread() && (atList.equals("ALL") || (',' + atList + ',').contains(',' + me + ','))) {
                return true;
            }
        }
        return false;
    }
}
