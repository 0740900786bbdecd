/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.chat.EMMessageBody: the content of
 * a message. Only what the app uses.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
