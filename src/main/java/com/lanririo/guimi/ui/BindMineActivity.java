/*
 * Two-step wallet binding screen for a logged-in user. bindStep drives it: step 1 shows the phone
 * and verification-code rows, and the bind button sends the code for checking; on success step 2
 * shows the wallet-address row, and the same button submits the address. Network calls go through
 * one ChainProcess with NetSubscriber callbacks. A successful bind stores the updated chain
 * account info in the local database, posts an event, sets result 101 and finishes. A Handler
 * counts down the resend button while a code request is in flight.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.DbUtils;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.BindWalletStatusChangeEvent;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.ApkDownloadUtils;
import com.lanririo.guimi.util.ChainPayTools;
import com.lanririo.guimi.util.DbUtil;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.ChainAccountInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定钱包
 */
public class BindMineActivity extends BaseActionBarActivity {
    public String telBindTag = "tel_bind";
    ChainProcess chainProcess = new ChainProcess(); // onDestroy uses it also when init() was skipped
    ComDialog tipDialog;

    private int bindStep = 1;
    private String captcha; //验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mine);
        ButterKnife.bind(this);
        checkIsLogin();
        // checkIsLogin may already have called finish(); init reads the login user's phone, so it
        // must not run in that case.
        if (isFinishing()) return;
        init();
    }

    @BindView(R.id.tel_edit_txt)
    TextView telEditTxt;
    @BindView(R.id.captch_edit_txt)
    EditText captchEditTxt;


    private void checkIsLogin() {
        // Requires both a non-empty access token and a login user; missing either one shows a
        // toast and closes the screen.
        if (!StringUtils.isNotEmpty(AccountHandler.getInstance().getAccessToken())
                || AccountHandler.getInstance().getLoginUser() == null) {
            ToastUtil.show(this, "请先登录小爱爱app");
            finish();
        }
    }

    private void init() {
        telEditTxt.setText(AccountHandler.getInstance().getLoginUser().getBindPhone());
        initTitle();
        showStyle();
        // Both fields share the same watcher type, so editing the phone text also re-evaluates
        // whether the bind button is enabled.
        telEditTxt.addTextChangedListener(new InputTextWacher());
        captchEditTxt.addTextChangedListener(new InputTextWacher());
        setTipSpanClick();
    }

    Handler countdownHandler;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so the handler stops updating the button after the
        // screen is gone.
        if (countdownHandler != null) countdownHandler.removeCallbacksAndMessages(null);
        chainProcess.unSubscriber();
    }

    private void initTitle() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(getString(R.string.verify));
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMineActivity.this.finish();
            }
        });
    }


    @BindView(R.id.abm_layout_wallet_address)
    LinearLayout abmLayoutWalletAddress;
    @BindView(R.id.abm_tv_wallet_address_tips)
    TextView abmTvWalletAddressTips;
    @BindView(R.id.abm_et_wallet_address)
    EditText abmEtWalletAddress;
    /**
     * Called after every bindStep change. Step 1 shows the mobile and code rows, and any other
     * value shows the wallet address row and its tips instead.
     */
    void showStyle() {
        abmLayoutWalletAddress.setVisibility(bindStep == 1 ? View.GONE : View.VISIBLE);
        abmTvWalletAddressTips.setVisibility(bindStep == 1 ? View.GONE : View.VISIBLE);
        abmLayoutMobile.setVisibility(bindStep == 1 ? View.VISIBLE : View.GONE);
        abmLayoutVerifyCode.setVisibility(bindStep == 1 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.get_captch_btn, R.id.bind_btn, R.id.tip_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.get_captch_btn:
                getCaptcha();
                break;
            case R.id.bind_btn:
                // The same button checks the code on step 1 and submits the wallet address on step
                // 2.
                if (bindStep == 1) {
                    verifyMobile();
                } else if (bindStep == 2) {
                    bind();
                }
                break;
            case R.id.tip_txt:
                // If the wallet app's package is installed, the user only gets a toast. Otherwise
                // a download starts only when a download URL is set and storage permission is
                // granted through requestAccess.
                if (ChainPayTools.isAppInstalled(BindMineActivity.this, "com.aifuns.wallet")) {
                    ToastUtil.show(BindMineActivity.this, getString(R.string.you_has_install_wallets_app));
                } else {
                    if (StringUtils.isNotEmpty(ApkDownloadUtils.downloadUrl))
                    requestAccess(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, () -> {
                        ApkDownloadUtils.startDownload();
                    });
                }
                break;
        }
    }

    private void setTipSpanClick() {
        String string = tipTxt.getText().toString();
        // The tip text must have at least four characters: the span covers the last four, for
        // example 16 to 20 for a 20-character text, and a negative start would be rejected.
        int index = string.length();
        SpannableString spannableString = new SpannableString(string);//实例化SpannableStr

//        ClickableSpan 点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
//                点击回调
                toDown();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去除下划线
                ds.setColor(getResources().getColor(R.color.new_primary)); //设置颜色
            }
        };

        //最后4个字符可点击
        spannableString.setSpan(clickableSpan, index - 4, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTxt.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tipTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void getCaptcha() {
        chainProcess.getBindCaptcha(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<BaseInfoModel>(false, this) {
            @Override
            public void onStart() {
                super.onStart();
                // The countdown starts when the request is sent, not when it succeeds; an
                // error-message failure stops it again so the button can be used at once.
                startCountdown();
            }

            @Override
            public void onSuccess(BaseInfoModel info) {
                ToastUtil.show(BindMineActivity.this, "验证码已发送，请注意查收");
            }

            @Override
            public void onFailed(String errMsg) {
                ToastUtil.show(BindMineActivity.this, errMsg);
                stopCountdown();
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * 验证手机号码
     */
    void verifyMobile() {
        // An empty code is rejected locally, before any request is made.
        if (TextUtils.isEmpty(captchEditTxt.getText().toString())) {
            ToastUtil.show(BindMineActivity.this, "请输入验证码");
            return;
        }

        requestDialog.show();
        chainProcess.verifyMobileWhenBindWalletAddress(AccountHandler.getInstance().getAccessToken(), captchEditTxt.getText().toString(), new NetSubscriber<BaseInfoModel>(false) {
            @Override
            public void onSuccess(BaseInfoModel model) {
                requestDialog.dismiss();
                getTitleBar().getTitleText().setText(R.string.activity_bine_mine_bind);
                // The code that was verified is kept, then the step becomes 2 and the layout
                // switches to the wallet address input.
                captcha = captchEditTxt.getText().toString();
                abmTvEditTitle.setText("钱包地址");
                bindStep = 2;
                showStyle();
            }

            @Override
            public void onFailed(String errMsg) {
                requestDialog.dismiss();
                NoteDialogUtils.showNotice(BindMineActivity.this, errMsg);
            }

            @Override
            public void onFailed(Throwable e) {
                requestDialog.dismiss();
            }
        });
    }

    private void bind() {
        String wallet = abmEtWalletAddress.getText().toString();
        // Type 1 is sent when no wallet address is stored yet and type 2 when one is being
        // replaced.
        int type = TextUtils.isEmpty(AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress()) ? 1 : 2; //type=1:首次绑定 type=2:更换绑定
        chainProcess.bindWallet(AccountHandler.getInstance().getAccessToken(), wallet, type + "", new NetSubscriber<BaseInfoModel>(true, this) {

            @Override
            public void onSuccess(BaseInfoModel model) {
                try {
                    AccountHandler.getInstance().getChainAccountInfo().setBindStatus(1);
                    AccountHandler.getInstance().getChainAccountInfo().setBindWalletAddress(wallet);
                    Log.d("sss2", "wallet address =" + AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress());
                    DbUtils db = DbUtil.getDbUtils();
                    // The table is dropped before saving, so it holds only the current account
                    // record. A database exception is caught below and printed, and the screen
                    // then stays open.
                    db.dropTable(ChainAccountInfo.class);
                    db.saveBindingId(AccountHandler.getInstance().getChainAccountInfo());

                    EventBus.getDefault().post(new BindWalletStatusChangeEvent());
                    ToastUtil.show(BindMineActivity.this, "绑定成功");
                    BindMineActivity.this.setResult(101);
                    BindMineActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errMsg) {
                NoteDialogUtils.showNotice(BindMineActivity.this, errMsg);
            }

            @Override
            public void onFailed(Throwable e) {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                // Error code 60002 adds the tip dialog on top of the default failure handling done
                // by super.
                if(60002 == errCode){
                    showDialog();
                }
            }
        });
    }

    private void toDown() {
    }

    private void showDialog() {
        // The dialog is built on first use and reused afterwards; it is shown only if it is not
        // already on screen.
        if (tipDialog == null) {
            String title = getString(R.string.activity_bind_mine_tips_3);
            String msg = getString(R.string.activity_bind_mine_tips_4);
            String gotoStore = getString(R.string.acitvity_bind_mine_tips_4);
            String giveupMer  = getString(R.string.acitivity_bind_mine_tips_5);
            tipDialog = new ComDialog(BindMineActivity.this, title, msg, 0, gotoStore, giveupMer, true);
            tipDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onConfirmClick() {
                    toDown();
                }
            });
        }
        if (!tipDialog.isShowing())
            tipDialog.show();
    }

    private void startCountdown() {
        // Both methods create the handler on first use with 60 seconds, so stopCountdown works
        // even before any start.
        if (countdownHandler == null)
            countdownHandler = new CountdownHandler(60);
        countdownHandler.sendEmptyMessage(0);
    }

    private void stopCountdown() {
        if (countdownHandler == null)
            countdownHandler = new CountdownHandler(60);
        countdownHandler.sendEmptyMessage(1);
    }



    /**
     * Counts remainingCount down by one each second from totalCount while message 0 repeats. With
     * 60 the button reads "60s" through "0s" and is disabled; the next tick enables it with the
     * resend text and resets to 60.
     */
    class CountdownHandler extends Handler {
        int totalCount;
        int remainingCount;

        public CountdownHandler(int totalCount) {
            this.totalCount = totalCount;
            this.remainingCount = totalCount;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Message 1 only sets the count to -1; the already scheduled tick then finds it
                // negative and restores the button.
                remainingCount = -1;
            } else {
                if (remainingCount >= 0) {
                    getCaptchBtn.setEnabled(false);
                    getCaptchBtn.setText(remainingCount + "s");
                    sendEmptyMessageDelayed(0, 1000);
                    remainingCount--;
                } else {
                    getCaptchBtn.setEnabled(true);
                    getCaptchBtn.setText(R.string.activity_bind_mine_resend);
                    remainingCount = totalCount;
                }
            }
        }
    }

    @BindView(R.id.get_captch_btn)
    TextView getCaptchBtn;
    @BindView(R.id.tip_txt)
    TextView tipTxt;

    private void isBindBtnCanClick() {
        // Only the code field decides this; the phone field is not checked.
        boolean isCan = StringUtils.isNotEmpty(captchEditTxt.getText().toString());
        bindBtn.setEnabled(isCan);
    }

    @BindView(R.id.bind_btn)
    Button bindBtn;
    @BindView(R.id.abm_layout_verify_code)
    LinearLayout abmLayoutVerifyCode;
    @BindView(R.id.abm_layout_mobile)
    LinearLayout abmLayoutMobile;
    @BindView(R.id.abm_tv_edit_title)
    TextView abmTvEditTitle;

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
}
