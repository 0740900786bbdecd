/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.chat.EMTextMessageBody: the text of a
 * text message. Only the members the app calls.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
