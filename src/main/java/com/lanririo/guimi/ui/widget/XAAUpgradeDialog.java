/*
 * Shows an upgrade prompt with a version label and release notes, and can switch into a download
 * progress display. The constructor stores the texts and the force flag. onCreate inflates the
 * layout, binds the views and fills them, so showDownView and updateProgressBar only work after
 * the dialog has been shown and created. Button taps go to the onBtnClickListener that the host
 * registers with setListener.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.R;

public class XAAUpgradeDialog extends BaseDialog {

    @BindView(R.id.upgrade_progressbar)
    ProgressBar upgradeProgressbar;
    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.upgrade_content)
    TextView upgradeContent;
    @BindView(R.id.version_txt)
    TextView versionTxt;
    @BindView(R.id.cancel_btn)
    ImageView cancelBtn;
    @BindView(R.id.upgrade_click_btn)
    TextView upgradeClickBtn;
    String versionText;
    String contentText;
    boolean forceUpdate;

    public void setListener(onBtnClickListener listener) {
        this.listener = listener;
    }

    onBtnClickListener listener;

    public XAAUpgradeDialog(Context context, String versionText, String contentText, boolean forceUpdate) {
        super(context);
        this.versionText = versionText;
        this.contentText = contentText;
        this.forceUpdate = forceUpdate;
        // A forced upgrade blocks dismissal by back press and by touching outside. initView also
        // hides the cancel button, so the dialog's own UI offers no way to close it.
        if (forceUpdate){
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Binding must come after setContentView, because the annotated views are looked up in the
        // inflated layout. It must also come before initView, which writes into those views.
        ButterKnife.bind(this);
        initView();
    }

    void initView() {
        versionTxt.setText(versionText);
        upgradeContent.setText(contentText);
        cancelBtn.setVisibility(forceUpdate? View.GONE : View.VISIBLE);
    }

    @OnClick({R.id.cancel_btn, R.id.upgrade_click_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The dialog is dismissed before the listener runs. The upgrade branch below does not
            // dismiss, so the dialog stays up and can go on to show download progress.
            case R.id.cancel_btn:
                dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
                break;
            case R.id.upgrade_click_btn:
                if (listener != null){
                    listener.onUpgradeClick();
                }
                break;
        }
    }

    public interface onBtnClickListener {
        void onCancelClick();

        void onUpgradeClick();
    }

    /**
     * Replaces the upgrade button with the progress bar. The bound views stay null until onCreate
     * has run.
     */
    public void showDownView() {
        upgradeClickBtn.setVisibility(View.GONE);
        upgradeProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * The value goes straight to the ProgressBar, which reads it against the bar's max.
     */
    public void updateProgressBar(int progress) {
        upgradeProgressbar.setProgress(progress);
    }
}
