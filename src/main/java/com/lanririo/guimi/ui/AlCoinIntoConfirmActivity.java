/*
 * Confirmation screen that shows an amount passed in the starting Intent and a tip that includes
 * the user's nickname. The confirm button checks that the wallet app is installed and that the
 * shown amount is a positive whole number. It then requests an order through
 * ChainProcess.aiCoinInto and passes it to ChainWalletPayProcesser.startPay. On success a dialog
 * appears, and 15 seconds later the chain account is refreshed through ChainPresenter. Wallet
 * results on request 8 are forwarded to handleResult.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.processor.ChainWalletPayProcesser;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.ChainPayTools;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.gson.AlCoinIntoNetInfo;

/**
 * 转入
 */
public class AlCoinIntoConfirmActivity extends BaseActionBarActivity {

    @BindView(R.id.amount_txt)
    TextView amountTxt;
    @BindView(R.id.confirm_btn)
    Button confirmBtn;
    @BindView(R.id.acount_tip_txt)
    TextView acountTipTxt;
    /**
     * Set from the "amount_key" extra in init. onViewClicked reads the displayed text instead,
     * through a local variable with the same name.
     */
    String amount;
    /**
     * Read when the activity object is constructed, before onCreate, so a logged-in user must
     * already exist or init's getNickName call fails.
     */
    AccountInfo accountInfo = AccountHandler.getInstance().getLoginUser();
    ChainProcess chainProcess;
    ChainWalletPayProcesser.ChainPayCallback payCallback;
    private ChainPresenter chainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_al_confirm_transfer);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initTitleBar();
        amount = getIntent().getStringExtra("amount_key");
        amountTxt.setText(amount);
        // Characters 0 to 5 are greyed, so the formatted tip must be at least five characters long
        // or setSpan throws.
        SpannableString sp = new SpannableString(String.format(getString(R.string.activity_al_into_confirm_tips_1), accountInfo.getNickName()));
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        acountTipTxt.setText(sp);
    }

    private void initTitleBar() {
        getTitleBar().getTitleText().setText(R.string.confirm_transfer);
        getTitleBar().display(TitleBar.MODE_BACK_DETAIL);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar's right button opens the transfer-in transaction list.
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlCoinIntoConfirmActivity.this, AlCoinTransferDetailActivity.class);
                startActivity(intent);
            }
        });
    }


    @OnClick(R.id.confirm_btn)
    public void onViewClicked() {
        //先检查钱包
        boolean isInstalledWallet = ChainPayTools.isAppInstalled(this, "com.aifuns.wallet");
        if (isInstalledWallet) {
            String amount = amountTxt.getText().toString();
            // The empty check runs first, so Integer.valueOf never receives "". Inputs like "0" or
            // "-3" get the toast.
            if (!StringUtils.isNotEmpty(amount) || Integer.valueOf(amount) <= 0) {
                ToastUtil.show(this, "请输入合法的转入数目");
                return;
            }
            if (chainProcess == null) {
                chainProcess = new ChainProcess();
            }
            // Both failure handlers are empty, so this screen shows nothing itself when the order
            // request fails.
            chainProcess.aiCoinInto(AccountHandler.getInstance().getAccessToken(), amount, new NetSubscriber<AlCoinIntoNetInfo>(true, this) {
                @Override
                public void onFailed(String desc) {

                }

                @Override
                public void onFailed(Throwable e) {

                }

                @Override
                public void onSuccess(AlCoinIntoNetInfo alCoinIntoNetInfo) {
                    if (payCallback == null) {
                        initPayProcesser();
                    }
                    ChainWalletPayProcesser.getInstance().startPay(payCallback, AlCoinIntoConfirmActivity.this, alCoinIntoNetInfo, amount, AccountHandler.getInstance().getLoginUser().getPhoneNum());
                }
            });
        } else {
            ToastUtil.show(this, "请安装爱链口袋");
        }
    }


    private void initPayProcesser() {
        payCallback = new ChainWalletPayProcesser.ChainPayCallback() {
            @Override
            public void success() {
                ComDialog comDialog = new ComDialog(AlCoinIntoConfirmActivity.this, getString(R.string.alcoin_pay_success), getString(R.string.alcoin_pay_success_warning), 0, false);
                // Any exception from show() is swallowed so that the account refresh below is
                // still scheduled.
                try {
                    comDialog.show();
                } catch (Exception e) {
                }
                // Posted on the decor view to run 15000 ms, which is 15 seconds, after payment
                // success.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        geChainAccountInfo();
                    }
                }, 15000);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void fail(int errcode, String errmessage) {
                ToastUtil.show(AlCoinIntoConfirmActivity.this, errmessage);
            }

        };
    }

    /**
     * Creates the presenter on first use, then asks it to refresh the chain account for this
     * activity.
     */
    private void geChainAccountInfo() {
        if (chainPresenter == null) {
            chainPresenter = new ChainPresenter();
        }
        chainPresenter.refreshChainAccount(this);
    }

    // The wallet app answers request 8 with its wallet_result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As on the entry screen, only results that carry data reach handleResult.
        if (requestCode == 8 && data != null) ChainWalletPayProcesser.getInstance().handleResult(data);
    }
}
