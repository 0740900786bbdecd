package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * A spinner with a line of text, shown while a request runs.
 */
public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_text)).setText(message);
    }
}
