/*
 * Shows one order kind: for modes other than 1 a comment summary, and in every mode its on/off
 * switch. A tap asks the server for the opposite state. A successful answer redraws the switch and
 * replaces the activity result, while a failure only shows a toast.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.DIDIProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.DIDICommnentInfo;
import com.lanririo.guimi.vo.DIDIOrderGuideInfo;

/**
 * One kind of order the user takes (extra DIDI_SETTING_MODEL): its comments and its switch. A tap
 * on the switch changes it on the server; the result (code 22) says in result_status whether the
 * switch now differs from the one the caller passed.
 */
public class DIDIOrderDetailSetting extends BaseActionBarActivity implements View.OnClickListener {

    public static final int RESULT_CODE_SETTING = 22;

    private DIDIOrderGuideInfo guideInfo;
    private TextView switchText;
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_order_detail_setting);
        // Expected to be present; it is read without a null check, and the title and everything
        // below depend on it.
        guideInfo = (DIDIOrderGuideInfo) getIntent().getSerializableExtra("DIDI_SETTING_MODEL");
        getTitleBar().getTitleText().setText(guideInfo.description);
        TextView commentText = (TextView) findViewById(R.id.adods_tv_comment);
        // Mode 1 shows no comment block; other modes show a summary line built from length and
        // times, then one line per comment label with its total, such as "label (3)".
        if (guideInfo.mode == 1) {
            commentText.setVisibility(View.GONE);
        } else {
            StringBuilder comment = new StringBuilder(getString(R.string.didi_comment_summary, guideInfo.length, guideInfo.times));
            for (DIDICommnentInfo info : guideInfo.commnentInfoList) {
                comment.append('\n').append(info.labelContent).append(" (").append(info.commentTotal).append(')');
            }
            commentText.setText(comment);
        }
        switchText = (TextView) findViewById(R.id.adods_tv_switch);
        switchText.setOnClickListener(this);
        showSwitch();
    }

    void showSwitch() {
        switchText.setText(guideInfo.switchStatus == 1 ? R.string.on : R.string.off);
    }

    @Override
    public void onClick(View v) {
        // Requests the opposite of the current state: 0 when switchStatus is 1, otherwise 1.
        new DIDIProcess().setDIDISwitch(AccountHandler.getInstance().getAccessToken(), guideInfo.mode,
                guideInfo.switchStatus == 1 ? 0 : 1, new NetSubscriber<BaseInfoModel>(true, this) {
                    @Override
                    public void onFailed(Throwable e) {
                        // A thrown error shows a generic tip; the switch and the result stay as
                        // they were.
                        ToastUtil.show(DIDIOrderDetailSetting.this, getString(R.string.error_tip_comment));
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        ToastUtil.show(DIDIOrderDetailSetting.this, errMessage);
                    }

                    @Override
                    public void onSuccess(BaseInfoModel model) {
                        guideInfo.switchStatus();
                        // Flips on each success, so two successful taps give false, meaning the
                        // switch is back to the one the caller passed in.
                        changed = !changed;
                        showSwitch();
                        // The result is replaced on each success, so the caller gets the last one.
                        setResult(RESULT_CODE_SETTING, new Intent().putExtra("result_status", changed));
                    }
                });
    }
}
