/*
 * Provides a confirm/cancel dialog for leaving a game, with settable tip text. Both buttons
 * dismiss it, and confirm then calls the listener if one was set. Views are bound in onCreate, so
 * setTip works only after the dialog has been created.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.BaseDialog;

public class GameExitDialog extends BaseDialog {
    @BindView(R.id.tip_txt)
    TextView tipTxt;
    @BindView(R.id.tip_layout)
    LinearLayout tipLayout;
    @BindView(R.id.game_exit_cancel)
    TextView gameExitCancel;
    @BindView(R.id.game_exit_confirm)
    TextView gameExitConfirm;
    @BindView(R.id.button_layout)
    LinearLayout buttonLayout;
    OnConfirmClickListener confirmListener;

    public GameExitDialog(Context context) {
        super(context);
    }

    /**
     * tipTxt is bound in onCreate, so this needs the dialog to have been created first.
     */
    public void setTip(String tip) {
        tipTxt.setText(tip);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_exit);
        ButterKnife.bind(this);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnConfirmClickListener {
        void onConfirmClick();
    }

    @OnClick({R.id.game_exit_cancel, R.id.game_exit_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.game_exit_cancel:
                dismiss();
                break;
            case R.id.game_exit_confirm:
                // The dialog is dismissed before the listener runs; with no listener, confirm just
                // closes it like cancel.
                dismiss();
                if (confirmListener!=null){
                    confirmListener.onConfirmClick();
                }
                break;
        }
    }

    public void setListener(OnConfirmClickListener listener) {
        this.confirmListener = listener;
    }
}
