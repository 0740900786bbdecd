package com.lanririo.guimi.ui.widget;

import android.content.Context;

import com.lanririo.guimi.R;

/**
 * The loading dialog with the "requesting" text.
 */
public class XAAProgressDialog extends LoadingDialog {
    public XAAProgressDialog(Context context) {
        super(context, context.getString(R.string.is_requesting));
    }
}
