/*
 * Stand-in for the Hyphenate (环信) chat SDK's com.hyphenate.chat.EMImageMessageBody: a picture
 * sent as a file. Only the members the app calls.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {

    private final String fileName;

    public EMImageMessageBody(File imageFile) {
        this.fileName = imageFile.getName();
    }

    public String getFileName() {
        return fileName;
    }
}
