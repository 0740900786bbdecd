package com.lanririo.guimi.ui.fragments;

/**
 * Loads the stored url into the fragment's WebView; both fields must be set first.
 */
class DeviceControlFragment$5 implements Runnable {
    String url;
    DeviceControlFragment fragment;

    @Override
    public void run() {
        fragment.webView.loadUrl(url);
    }
}
