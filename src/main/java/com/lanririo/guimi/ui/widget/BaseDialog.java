/*
 * Base for the app's dialogs, applying the AppDialog theme unless another theme is given.
 */
package com.lanririo.guimi.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lanririo.guimi.R;

/**
 * The app's dialogs: no title, the app's dialog style.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        this(context, R.style.AppDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Runs before subclasses call setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
