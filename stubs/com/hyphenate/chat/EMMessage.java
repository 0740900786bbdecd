/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.chat.EMMessage: an in-memory chat
 * message. Only the members the app calls.
 */
package com.hyphenate.chat;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    private final Type type;
    private final EMMessageBody body;

    EMMessage(Type type, EMMessageBody body) {
        this.type = type;
        this.body = body;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
