/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.chat.EMClient. The real SDK is not
 * served in a form this build can use. This one keeps everything in memory and talks to no
 * server; it has only the members the app calls.
 */
package com.hyphenate.chat;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();

    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * The in-memory service has no connection to lose: it is always reachable.
     */
    public boolean isConnected() {
        return true;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Signs in as username; with no server there is nothing to check.
     */
    public void login(String username, String password) {
        currentUser = username;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
