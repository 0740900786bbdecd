package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/**
 * The register page of the other builds; in this one registration is by phone.
 */
public class RegisterActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().getTitleText().setText(R.string.register);
    }
}
