package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/**
 * Opened from the "me" tab; its page is not in the app yet, so it shows its title.
 */
public class FeedBackNavigationActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().getTitleText().setText(getString(R.string.feedback));
    }
}
