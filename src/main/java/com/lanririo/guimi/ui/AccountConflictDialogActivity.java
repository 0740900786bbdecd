package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.ComDialog;

/**
 * Shown when the server says the account's token is no longer valid (logged in elsewhere; the
 * caller may give the dialog's "title" and "content"): the
 * user is logged out and, on confirm, sent to the login page while every other screen closes.
 */
public class AccountConflictDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountHandler.getInstance().logout(this);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        ComDialog dialog = new ComDialog(this, title != null ? title : getString(R.string.dialog_tips),
                content != null ? content : getString(R.string.account_conflict), 0, false);
        dialog.setCancelable(false);
        dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
            @Override
            public void onConfirmClick() {
                startActivity(new Intent(AccountConflictDialogActivity.this, LoginActivity.class));
                Intent exit = new Intent("com.lanririo.guimi.action.APP_EXIT");
                exit.putExtra(IGONRE_ACTIVITYS, new String[]{"LoginActivity"});
                sendBroadcast(exit);
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show();
    }
}
