/*
 * Shows ComDialog instances: plain messages, confirmations with a listener, and two-button dialogs
 * with caller-supplied labels. Every helper builds and shows a new dialog and keeps no reference
 * to it.
 */
package com.lanririo.guimi.util;

import android.content.Context;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.ComDialog;

public class NoteDialogUtils {

    public static void showNotice(Context context, String msg) {
        // The title comes from R.string.notice, while showConfirm uses a fixed literal instead.
        String title = context.getResources().getString(R.string.notice);
        showMessage(context, title, msg);
    }

    public static void showMessage(Context context, String title, String msg) {
        ComDialog dialog = new ComDialog(context, title, msg, 0, false);
        dialog.show();
    }

    public static void showConfirm(Context context, String msg, ComDialog.OnCommonDialogClickListener listener) {
        String title = "\u63d0\u793a";
        showConfirmWithTitle(context, title, msg, listener);
    }

    public static void showConfirmWithTitle(Context context, String title, String msg, ComDialog.OnCommonDialogClickListener listener) {
        ComDialog dialog = new ComDialog(context, title, msg, 0, false);
        dialog.setOnCommonDialogClickListener(listener);
        // Together with setCancelable(false), neither an outside touch nor the back key dismisses
        // this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showDialogWithButtons(Context context, String title, String msg, String btn1Text, String btn2Text, ComDialog.OnCommonDialogClickListener listener) {
        ComDialog dialog = new ComDialog(context, title, msg, 0, btn1Text, btn2Text, true);
        dialog.setOnCommonDialogClickListener(listener);
        dialog.show();
    }

}
