/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.EMMessageListener. Only the member the
 * app uses.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);
}
