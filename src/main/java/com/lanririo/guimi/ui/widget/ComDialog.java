/*
 * Builds its whole view in the constructor: title, message, an icon shown only for a positive
 * resource id, and confirm and cancel buttons. The dialog itself handles both clicks. Each click
 * closes the dialog first and then calls the listener set by setOnCommonDialogClickListener, if
 * any.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * The app's common dialog: a title, a message, an optional icon and a confirm button, with a
 * cancel button when showCancel is set. Either button closes the dialog and tells the listener.
 */
public class ComDialog extends BaseDialog implements View.OnClickListener {

    public interface OnCommonDialogClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    private OnCommonDialogClickListener listener;

    /**
     * Uses the app's cancel and confirm strings as button texts.
     */
    public ComDialog(Context context, String title, String message, int iconRes, boolean showCancel) {
        this(context, title, message, iconRes, context.getString(R.string.cancel), context.getString(R.string.confirm), showCancel);
    }

    public ComDialog(Context context, String title, String message, int iconRes, String cancelText, String confirmText, boolean showCancel) {
        super(context);
        // The content is set in the constructor, so the views found below exist before show.
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        ImageView icon = (ImageView) findViewById(R.id.dialog_icon);
        // A zero or negative iconRes hides the icon view.
        if (iconRes > 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView cancel = (TextView) findViewById(R.id.dialog_cancel);
        TextView confirm = (TextView) findViewById(R.id.dialog_confirm);
        cancel.setText(cancelText);
        confirm.setText(confirmText);
        // A hidden cancel leaves confirm as the only way out by button.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    public void setOnCommonDialogClickListener(OnCommonDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is already dismissed when the listener runs.
        dismiss();
        if (listener == null) {
            return;
        }
        // Any view other than confirm counts as cancel.
        if (v.getId() == R.id.dialog_confirm) {
            listener.onConfirmClick();
        } else {
            listener.onCancelClick();
        }
    }
}
