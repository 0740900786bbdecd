/*
 * Drives the YueTiao variant of the DIDI screen on the shared base layout. It shows the YueTiao
 * price and attached message, hides the config area and sets an animation file on fdcbTVDidi.
 * Starting goes straight to order creation unless a YueTiao is already in progress.
 * startDiDiSecond, the coin check with its recharge dialogs, is called by YueTiaoDialogListener
 * and leads to the same order step. Order creation shows a loading dialog, calls the order
 * manager, and on success opens the match screen.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.DiDiExtraMsgActivity;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.RechargeCenterActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.gson.DiDiConfig;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;
import com.lanririo.guimi.vo.manager.DiDiOrderManager;

public class DiDiYueTiaoFragment extends DidiChildBaseFragment {

    /**
     * Static, so one message is shared by all instances. It is handed to the edit page with type 3
     * and displayed by updateExtraMsg.
     */
    public static String extraMsg = "";

    /**
     * Factory method that creates a new instance of this fragment.
     * The argument is not used.
     *
     * @return A new instance of fragment DiDiYueTiaoFragment.
     */
    public static DiDiYueTiaoFragment newInstance(String extraMsg) {
        Bundle args = new Bundle();

        DiDiYueTiaoFragment fragment = new DiDiYueTiaoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DiDiYueTiaoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        // Type 3 matches the number given to DiDiExtraMsgActivity for this page.
        didiType = 3;
        fdcbImgDesc.setImageResource(R.drawable.didi_yuetiao_desc);
        // The cast assumes the image's parent is a LinearLayout, and the 35dp top margin is
        // converted to pixels for the current screen.
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) fdcbImgDesc.getLayoutParams();
        imgParams.topMargin = Tools.dip2px(getContext(), 35.0F);
        fdcbImgDesc.setLayoutParams(imgParams);
        ldcvRow3Layout.setVisibility(View.GONE);

        // INVISIBLE hides the config area but keeps its space in the layout, unlike the GONE used
        // for row 3.
        fdcvLayoutDidiConfig.setVisibility(View.INVISIBLE);
        fdcbTVDidi.setAnimation("autoMatch.json");
    }

    @Override
    protected void updateDidiConfig() {
        super.updateDidiConfig();
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        // A null config leaves the price row unchanged.
        if (diDiConfig != null) {
            ldcvRow1Tv.setText(String.format(getString(R.string.didi_price), diDiConfig.getYt().getPrice()));
        }
    }

    @Override
    protected void goToEditDidiExtraMsgPage() {
        getActivity().startActivity(DiDiExtraMsgActivity.newIntent(getActivity(), 3, extraMsg));
    }

    @Override
    protected void startDiDi() {
        super.startDiDi();

        if (canStartDiDi) {
            // Only a YueTiao already in progress stops the start, and it does so silently; no
            // permission, free-count or balance check is made here.
            if (isYueTiaoing()) {
                // 正在约会中
                return;
            }

            startDiDiThree();
        }
    }

    /**
     * Coin check for YueTiao, using the Yt price, gift list and free count. For example, with 100
     * coins and bills of 40 for one minute and 120 for three, the user sees the three-minute
     * warning and can still continue.
     */
    void startDiDiSecond() {
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        int extraGiftPrice = 0;
        // A negative index means no gift is chosen, so the price stays 0.
        if (extraGiftIndex >= 0) {
            extraGiftPrice = diDiConfig.getYt().getExtra_gift_info().getContent().get(extraGiftIndex).getPrice();
        }
        //当前用户的爱爱豆
        int myAiaiCoinCount = AccountHandler.getInstance().getLoginUser().getAiaiCoins();
        int pricePerMin = DiDiConfigManager.getInstance().getDiDiConfig().getYt().getPrice();
        boolean hasFreeNum = false;
        if (DiDiConfigManager.getInstance().getDiDiYtFreeNum() > 0) {
            hasFreeNum = true;
        }
        int minPay1Minute = didiBillAiaiCoins(extraGiftPrice, pricePerMin, hasFreeNum, 1);
        int minPay3Minute = didiBillAiaiCoins(extraGiftPrice, pricePerMin, hasFreeNum, 3);

        // If the balance is short of even one minute, only the recharge path is offered;
        // cancelling ends the start.
        if (myAiaiCoinCount < minPay1Minute) {
            ComDialog comDialog = new ComDialog(getActivity(), "DIDI", "您的余额不足，是否充值？",
                    0, getString(R.string.cancel), getString(R.string.pay), true);
            comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onConfirmClick() {
                    startActivity(RechargeCenterActivity.buildIntent(getContext(), "DIDI_VOICE"));
                }
            });
            comDialog.show();
        } else if (myAiaiCoinCount < minPay3Minute) {
            ComDialog comDialog = new ComDialog(getActivity(), "DIDI", "您的当前余额不足3分钟的通话，是否充值？",
                    0, "去充值", "继续DIDI", true);
            comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {
                    startActivity(RechargeCenterActivity.buildIntent(getContext(), "DIDI_VOICE"));
                }

                @Override
                public void onConfirmClick() {
                    startDiDiThree();
                }
            });
            comDialog.show();
        } else {
            startDiDiThree();
        }
    }

    /**
     * Creates the YueTiao order. The loading dialog is dismissed in each of the three callbacks.
     */
    void startDiDiThree() {
        loadingDialog.show();
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        int extra_id = 0;
        if (extraGiftIndex >= 0) {
            extra_id = diDiConfig.getYt().getExtra_gift_info().getContent().get(extraGiftIndex).getExtra_id();
        }

        DiDiOrderManager.getInstance().createYueTiaoOrderOnMining(getActivity(), extra_id, extraMsg, new DiDiOrderManager.OnDiDiOrderListener() {
            @Override
            public void onSuccess(DiDiOrder order) {
                loadingDialog.dismiss();
                getActivity().startActivity(DiDiMatchActivity.buildIntent(getActivity(), order, getDiDiButtonTop()));
            }

            @Override
            public void onServerDiDiConfigChanged() {
                loadingDialog.dismiss();
                showSimpleDialog("滴滴信息校验失败，请稍后再试");
                //服务端didi配置发生了变化，从服务端再拉去最新配置，然后作相应处理
                DiDiConfigManager.getInstance().getDidiConfigFromServer();
            }

            @Override
            public void onFail(String msg) {
                loadingDialog.dismiss();
                showSimpleDialog(msg);
            }
        });
    }

    @Override
    protected void updateExtraMsg() {
        super.updateExtraMsg();

        // An empty message hides the label.
        if (StringUtils.isNotEmpty(extraMsg)) {
            ldcvRow2RightMsgTv.setVisibility(View.VISIBLE);
            ldcvRow2RightMsgTv.setText(extraMsg);
        } else {
            ldcvRow2RightMsgTv.setVisibility(View.GONE);
        }
    }
}
