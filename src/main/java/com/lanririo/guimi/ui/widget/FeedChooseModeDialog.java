/*
 * Dialog for choosing between a video post and an image-text post. onCreate sets the content,
 * stretches the window to full width, pads the decor view and binds the three text views with
 * ButterKnife. Each tap goes to the optional listener, and then the dialog dismisses.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.Tools;

public class FeedChooseModeDialog extends BaseDialog {
    @BindView(R.id.video)
    TextView video;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.img_tex)
    TextView imgTex;
    OnChooseFeedModeListener listener;

    public FeedChooseModeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public FeedChooseModeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feed_choose);
        // setLayout comes after setContentView so that the window spans the full screen width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int padding = Tools.dip2px(getContext(), 15.0F);
        // Padding is 15 dp on the sides and two thirds of that at the bottom, with integer
        // division; 45 px gives 30 px at the bottom.
        getWindow().getDecorView().setPadding(padding, 0, padding, padding * 2 / 3);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.video, R.id.cancel, R.id.img_tex})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.video:
                if (listener != null) listener.onVideoClickEvent();
                dismiss();
                break;
            case R.id.cancel:
                // Cancel only dismisses and does not notify the listener.
                dismiss();
                break;
            case R.id.img_tex:
                if (listener != null) listener.onImgTxtClickEvent();
                dismiss();
                break;
        }
    }

    public void setListener(OnChooseFeedModeListener listener) {
        this.listener = listener;
    }

    public interface OnChooseFeedModeListener {

        void onVideoClickEvent();

        void onImgTxtClickEvent();
    }
}
