/*
 * Lets a logged-in user clear their wallet binding after a phone captcha. The phone number is
 * shown as formatted by Tools.formatPhoneNumber, a captcha is requested, and the typed captcha is
 * sent with the modify request. A captcha request starts a 60-second countdown on its button
 * through CountdownHandler, and each captcha text change enables or disables the modify button. A
 * successful modify resets and saves the cached ChainAccountInfo, posts a
 * BindWalletStatusChangeEvent and opens BindMineActivity. onDestroy drops pending countdown ticks
 * and calls unSubscriber on the ChainProcess.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.BindWalletStatusChangeEvent;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.DbUtil;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.ChainAccountInfo;

import org.greenrobot.eventbus.EventBus;

public class ModifyMineBindActivity extends BaseActionBarActivity {


    /**
     * Created by whichever request runs first and reused after that, so onDestroy unsubscribes
     * only when one exists.
     */
    ChainProcess chainProcess;
    @BindView(R.id.tel_edit_txt)
    TextView telEditTxt;
    @BindView(R.id.captch_edit_txt)
    EditText captchEditTxt;
    @BindView(R.id.get_captch_btn)
    TextView getCaptchBtn;
    @BindView(R.id.modify_btn)
    Button modifyBtn;
    /**
     * Null until the first captcha request; the same handler and its remaining count are reused
     * for later requests.
     */
    Handler countdownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_modify_bind);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initTitleBar();
        captchEditTxt.addTextChangedListener(new InputTextWacher());
        // Requires a logged-in user, since the phone number is read from getLoginUser().
        telEditTxt.setText(Tools.formatPhoneNumber(AccountHandler.getInstance().getLoginUser().getPhoneNum()));
    }

    private void initTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(getString(R.string.bind));
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @OnClick({R.id.get_captch_btn, R.id.modify_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.get_captch_btn:
//                倒记时
                getCaptcha();
                break;
            case R.id.modify_btn:
                modifyBinde();
                break;
        }
    }

    private void getCaptcha() {
        if (chainProcess == null) {
            chainProcess = new ChainProcess();
        }
        String phoneNum = AccountHandler.getInstance().getLoginUser().getPhoneNum();
        chainProcess.getBindCaptcha(AccountHandler.getInstance().getAccessToken(),new NetSubscriber<BaseInfoModel>(false,this) {
            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(Throwable throwable) {

            }

            @Override
            public void onSuccess(BaseInfoModel model) {

            }

            @Override
            public void onStart() {
                // onStart fires when the request begins, so the countdown runs whether or not a
                // captcha is later sent; the failure callbacks above do nothing.
                super.onStart();
//                倒计时60秒
                startCountdown();
            }
        });
    }

    private void modifyBinde() {
        if (chainProcess == null) {
            chainProcess = new ChainProcess();
        }
        String captchStr = captchEditTxt.getText().toString();
        chainProcess.modifyBinde(AccountHandler.getInstance().getAccessToken(), AccountHandler.getInstance().getLoginUser().getPhoneNum(), captchStr,new NetSubscriber<BaseInfoModel>(true,this) {
            @Override
            public void onFailed(String message) {
                ToastUtil.show(ModifyMineBindActivity.this, message);
            }

            @Override
            public void onFailed(Throwable throwable) {

            }

            @Override
            public void onSuccess(BaseInfoModel model) {
                // Sets the cached account's bind status to 0 and drops its address before the record
                // is written to the database, so the next bind is a first bind.
                ChainAccountInfo chainAccountInfo = AccountHandler.getInstance().getChainAccountInfo();
                chainAccountInfo.setBindStatus(0);
                chainAccountInfo.setBindWalletAddress(null);
                DbUtils dbUtils = DbUtil.getDbUtils();
                try {
                    // Dropping the ChainAccountInfo table first leaves the saved record as the
                    // only one; a DbException is only printed, and the event and navigation below
                    // still run.
                    dbUtils.dropTable(ChainAccountInfo.class);
                    dbUtils.saveBindingId(chainAccountInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Posted after the database step, then BindMineActivity opens; this activity is
                // not finished and stays beneath it.
                EventBus.getDefault().post(new BindWalletStatusChangeEvent());
                toBindActivity();
            }
        });
    }

    private void toBindActivity() {
        startActivity(new Intent(this, BindMineActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            // Removes queued tick messages so the handler does not touch the captcha button of a
            // destroyed activity.
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (chainProcess != null) {
            chainProcess.unSubscriber();
        }

    }


    class InputTextWacher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isBindBtnCanClick();
        }
    }

    private void isBindBtnCanClick() {
        String captchaStr = captchEditTxt.getText().toString();
        boolean captchFlag=StringUtils.isNotEmpty(captchaStr);
        // Empty text disables the button; any non-empty captcha enables it, whatever its length.
        modifyBtn.setEnabled(captchFlag);
    }

    private void startCountdown() {
        if (countdownHandler == null) {
            countdownHandler = new CountdownHandler(60);
        }
        // Message 0 starts the ticks at once; each tick then posts the next one a second later.
        countdownHandler.sendEmptyMessage(0);
    }

    /**
     * Counts down on the captcha button and keeps it disabled meanwhile. With 60 it shows 60s,
     * 59s, and so on to 0s, which is 61 ticks; one more tick re-enables the button with the resend
     * text and resets the count for the next request.
     */
    class CountdownHandler extends Handler {
        int totalSeconds;
        int remainingSeconds;

        public CountdownHandler(int countdownSeconds) {
            totalSeconds = countdownSeconds;
            remainingSeconds = countdownSeconds;
        }

        @Override
        public void handleMessage(Message msg) {
            if (remainingSeconds >= 0) {
                getCaptchBtn.setEnabled(false);
                getCaptchBtn.setText(remainingSeconds + "s");
                sendEmptyMessageDelayed(0, 1000);
                // The decrement comes after the text is set, so the value shown is the one before
                // it, which is why 0s appears before the reset tick.
                remainingSeconds--;
            } else {
                getCaptchBtn.setEnabled(true);
                getCaptchBtn.setText(R.string.activity_bind_mine_resend);
                remainingSeconds = totalSeconds;
            }

        }
    }
}
