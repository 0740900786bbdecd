/*
 * Opens the shop web page in a WebView with JavaScript on.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;

/**
 * The toy shop: its web page on the app's web base.
 */
public class ShopActivity extends BaseActionBarActivity {
    static final String SHOP_PATH = "love/#/shop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        getTitleBar().getTitleText().setText(R.string.shop_title);
        WebView webView = (WebView) findViewById(R.id.as_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads inside this view instead of passing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // The address is WEB_BASE_URL followed by SHOP_PATH, which has no leading slash, so the
        // base must end with one.
        webView.loadUrl(Define.WEB_BASE_URL + SHOP_PATH);
    }
}
