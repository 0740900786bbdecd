/*
 * Shows a web page in a WebView with JavaScript enabled, titled from the intent; buildSimpleIntent
 * builds the matching intent.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanririo.guimi.R;

/**
 * A web page in the app, with its title in the title bar: extras "title" and "to_url".
 */
public class H5Activity extends BaseActionBarActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "to_url";

    private WebView webView;

    public static Intent buildSimpleIntent(Context context, String title, String url) {
        return new Intent(context, H5Activity.class).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        getTitleBar().getTitleText().setText(getIntent().getStringExtra(EXTRA_TITLE));
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
