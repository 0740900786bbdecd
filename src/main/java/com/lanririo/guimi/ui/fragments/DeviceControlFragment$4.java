package com.lanririo.guimi.ui.fragments;

/**
 * Blanks the page first, then changes the user agent before the next load.
 */
class DeviceControlFragment$4 implements Runnable {
    DeviceControlFragment fragment;

    @Override
    public void run() {
        fragment.webView.loadUrl("about:blank");
        fragment.resetWebAgent();
    }
}
