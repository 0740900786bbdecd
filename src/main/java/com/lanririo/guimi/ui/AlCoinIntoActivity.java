/*
 * Screen where the user enters an amount to transfer in and starts the transfer through an
 * external wallet app. A click validates the text, then createTransferInOrder checks that the
 * wallet app's fixed package is installed. If it is, the code asks the server for an order through
 * ChainProcess.aiCoinInto and passes that order, with payCallback, to
 * ChainWalletPayProcesser.startTransfer. The wallet's answer comes back in onActivityResult and is
 * forwarded to handleResult. If the wallet is missing and a download URL is known, the user is
 * offered an install.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.processor.ChainWalletPayProcesser;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.ApkDownloadUtils;
import com.lanririo.guimi.util.ChainPayTools;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.gson.AlCoinIntoNetInfo;

/**
 * 转入
 */
public class AlCoinIntoActivity extends BaseActionBarActivity {

    @BindView(R.id.amount_edit_txt)
    EditText amountEditTxt;
    @BindView(R.id.into_btn)
    Button intoBtn;

    /**
     * Created on the first order request and then reused for later clicks.
     */
    ChainProcess chainProcess;
    /**
     * Built in init before any click, and rebuilt in onSuccess if it is still null, so
     * startTransfer always receives a callback.
     */
    ChainWalletPayProcesser.ChainPayCallback payCallback;
    /**
     * Holds the last order returned by the server. The success dialog reads its trade number, so
     * it has to be set before startTransfer runs.
     */
    AlCoinIntoNetInfo intoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_al_coin_into);
        ButterKnife.bind(this);
        init();
        // setCompoundDrawables draws a drawable only inside bounds that are already set, so the
        // logo is sized first to a 24dp square, with the same pixel value for width and height.
        Drawable drawable=getResources().getDrawable(R.drawable.ic_aif_logo);
        int size = Tools.dip2px(this, 24.0F);
        drawable.setBounds(0,0 ,size ,size);
        amountEditTxt.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The pay callback is built during creation, so it exists before the user can press the
     * button.
     */
    private void init() {
        initTitleBar();
        initPayProcesser();
    }

    private void initTitleBar() {
        getTitleBar().getTitleText().setText(getString(R.string.into));
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The decimal check runs first. "1.2345" passes and "1.23456" is rejected. "5." splits into
     * one part, so it passes this check. Empty input, a lone ".", "0" and "0.0" are stopped by the
     * second check.
     */
    @OnClick(R.id.into_btn)
    public void onViewClicked() {
        String amount = amountEditTxt.getText().toString();
        // split takes a regex, so the dot is escaped. The length check keeps [1] from going out of
        // range when nothing follows the dot.
        if (amount.contains(".") && amount.split("\\.").length > 1 && amount.split("\\.")[1].length() > 4) {
            ToastUtil.show(this, "请确保转入数目小数点后只有四位小数");
            return;
        }
        // The empty and "." tests come first, so Double.valueOf never sees text it cannot parse.
        // "!(x > 0)" also rejects NaN, for example the text "NaN".
        if (!StringUtils.isNotEmpty(amount) || ".".equals(amount) || !(Double.valueOf(amount) > 0)) {
            ToastUtil.show(this, "请输入转入数目");
            return;
        }
        // The text is passed on as typed, for example "1.50", and is not parsed to a number.
        createTransferInOrder(amount);
    }

    void createTransferInOrder(final String amount) {
        //先检查钱包
        boolean isInstalledWallet = ChainPayTools.isAppInstalled(this, "com.aifuns.wallet");
        if (isInstalledWallet) {
            if (chainProcess == null) {
                chainProcess = new ChainProcess();
            }
            // requestDialog is inherited. Each of the three callbacks below dismisses it, so it
            // never stays on screen after a reply.
            requestDialog.show();
            chainProcess.aiCoinInto(AccountHandler.getInstance().getAccessToken(), amount, new NetSubscriber<AlCoinIntoNetInfo>(false, this) {
                @Override
                public void onFailed(String desc) {
                    ToastUtil.show(AlCoinIntoActivity.this, desc);
                    requestDialog.dismiss();
                }

                @Override
                public void onFailed(Throwable e) {
                        // Only the dialog is closed here. No message is shown for a thrown error.
                        requestDialog.dismiss();
                }

                @Override
                public void onSuccess(AlCoinIntoNetInfo alCoinIntoNetInfo) {
                    if (payCallback == null) {
                        initPayProcesser();
                    }
                    // Stored before startTransfer so that the success dialog's confirm button can
                    // read the trade number.
                    intoInfo=alCoinIntoNetInfo;
                    ChainWalletPayProcesser.getInstance().startTransfer(payCallback, AlCoinIntoActivity.this, alCoinIntoNetInfo, amount, AccountHandler.getInstance().getLoginUser().getPhoneNum());
                    requestDialog.dismiss();
                }
            });
        } else {
            // The toast always appears. The install dialog follows only when ApkDownloadUtils
            // already holds a non-empty download URL.
            ToastUtil.show(this, "请安装爱链口袋");
            //检查是否有链接
            if (StringUtils.isNotEmpty(ApkDownloadUtils.downloadUrl)) {
                NoteDialogUtils.showDialogWithButtons(this, "安装爱链口袋", "未安装爱链口袋，无法完成转入，是否安装？", "", "安装", new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onConfirmClick() {
                        // The download is handed to requestAccess as the action, together with the
                        // storage-write permission.
                        requestAccess(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, () -> ApkDownloadUtils.startDownload());
                    }
                });
            }
        }
    }

    private void initPayProcesser() {
        payCallback = new ChainWalletPayProcesser.ChainPayCallback() {
            @Override
            public void success() {
                ComDialog comDialog = new ComDialog(AlCoinIntoActivity.this, "", getString(R.string.alcoin_pay_success_warning), 0, false);
                comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        // Opens the detail screen for this order's trade number. finish() then
                        // closes this screen, so Back does not lead to the entry form.
                        Intent intent = AifTransactionDetailActivity.buildIntent(AlCoinIntoActivity.this,3, intoInfo.getResult().getTrade_no());
                        startActivity(intent);
                        finish();
                    }
                });
                // A touch outside does not close the dialog, so the user has to press a button.
                comDialog.setCanceledOnTouchOutside(false);
                comDialog.show();
            }

            @Override
            public void cancel() {
            }

            @Override
            public void fail(int errcode, String errmessage) {
                // Only the message is shown. errcode is ignored.
                ToastUtil.show(AlCoinIntoActivity.this, errmessage);
            }

        };
    }

    // The wallet app answers request 8 with its wallet_result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data are forwarded. A result with a null Intent is dropped.
        if (requestCode == 8 && data != null) ChainWalletPayProcesser.getInstance().handleResult(data);
    }
}
