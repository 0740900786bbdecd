/*
 * Shows a dialog with a close icon and a bind button. Both close it, and the bind button also
 * opens BindMineActivity.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.BindMineActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * The mining guide: mining needs a bound chain wallet; its button opens the binding screen.
 */
public class MineGuidDialog extends BaseDialog {
    @BindView(R.id.mine_img)
    ImageView mineImg;
    @BindView(R.id.cancel_img)
    ImageView cancelImg;
    @BindView(R.id.bind_btn)
    Button bindBtn;

    public MineGuidDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_mine_guid);
        // Binding must follow setContentView, because the bound views come from that layout.
        ButterKnife.bind(this, getWindow().getDecorView());
    }

    @OnClick({R.id.cancel_img, R.id.bind_btn})
    public void onViewClicked(View view) {
        // Both taps close the dialog. Only the bind button then starts the activity, from the
        // dialog's context.
        dismiss();
        if (view.getId() == R.id.bind_btn) {
            getContext().startActivity(new Intent(getContext(), BindMineActivity.class));
        }
    }
}
