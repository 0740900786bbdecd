/*
 * Shows the yuetiao screen: it fills its container with a DiDiYueTiaoFragment and, in parallel,
 * loads the DiDi config from the server into an order guide model. The title bar's settings button
 * opens DIDIOrderDetailSetting with that model and waits for request 2. If the result reports a
 * change, the model's status is flipped locally. The settings page gets whatever the model holds
 * at click time, so it sees default values if the config request has not returned yet.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.DIDIConfigBean;
import com.lanririo.guimi.net.DIDIProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.fragments.DiDiYueTiaoFragment;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.DIDICommnentInfo;
import com.lanririo.guimi.vo.DIDIOrderGuideInfo;

public class DiDiYueTiaoActivity extends BaseActionBarActivity {

    DIDIOrderGuideInfo orderGuideInfo;
    DIDIConfigBean configBean;
    DIDIProcess process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_yuetiao);
        // The guide model is built at once, so the settings button always has a model to pass,
        // even before the config arrives.
        orderGuideInfo = new DIDIOrderGuideInfo(4);
        process = new DIDIProcess();
        // The request runs without a loading indicator; on success, the subscriber stores the bean
        // and copies it into the model.
        process.getDIDIConfigInfo(AccountHandler.getInstance().getAccessToken(), new DiDIConfigInfoNetSubscriber(false));
        initTitleBar();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ady_container, DiDiYueTiaoFragment.newInstance("didi_yuetiao"))
                .commit();
    }

    void initTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText("远程");
        getTitleBar().getRightText().setText("设置");
        getTitleBar().getRightButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightText().setVisibility(View.VISIBLE);
        getTitleBar().getRightIcon().setVisibility(View.GONE);

        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DIDIOrderDetailSetting.class);
                intent.putExtra("DIDI_SETTING_MODEL", orderGuideInfo);
                startActivityForResult(intent, 2);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CODE_SETTING from request 2 is handled; data is assumed non-null then. The status
        // is flipped only when result_status is true.
        if (requestCode == 2 && resultCode == DIDIOrderDetailSetting.RESULT_CODE_SETTING) {
            boolean switchStatus = data.getBooleanExtra("result_status", false);
            if (switchStatus) {
                orderGuideInfo.switchStatus();
            }
        }
    }

    /**
     * Copies yuetiao status, average star rating, comment count and finish labels from the config
     * into the model. Labels are appended, so each successful load adds them again after any
     * already present.
     */
    void fillData() {
        if (configBean != null) {
            orderGuideInfo.switchStatus = Integer.valueOf(configBean.getResult().getYt_status());
            orderGuideInfo.length = (float) configBean.getResult().getYt().getAvg_star();
            orderGuideInfo.times = configBean.getResult().getYt().getComment_total();
            for (DIDIConfigBean.ResultBean.YtBean.FinishLabelBeanXX label : configBean.getResult().getYt().getFinish_label()) {
                orderGuideInfo.commnentInfoList.add(new DIDICommnentInfo(label.getLabel_content(), label.getLabel_id(), label.getComment_total()));
            }
        }
    }

    /**
     * Inner class, so its callbacks can write configBean and show toasts through the activity.
     */
    class DiDIConfigInfoNetSubscriber extends NetSubscriber<DIDIConfigBean> {
        public DiDIConfigInfoNetSubscriber(boolean showLoading) {
            super(showLoading);
        }

        @Override
        public void onFailed(Throwable throwable) {
            // A thrown error shows a fixed toast, while a server error string is shown as given.
            ToastUtil.show(DiDiYueTiaoActivity.this, getString(R.string.error_tip_comment));
        }

        @Override
        public void onFailed(String error) {
            ToastUtil.show(DiDiYueTiaoActivity.this, error);
        }

        @Override
        public void onSuccess(DIDIConfigBean result) {
            configBean = result;
            fillData();
        }
    }

}
