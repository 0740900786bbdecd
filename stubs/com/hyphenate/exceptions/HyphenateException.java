/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.exceptions.HyphenateException.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
