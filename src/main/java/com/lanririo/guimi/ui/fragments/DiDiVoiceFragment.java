/*
 * Drives the voice-call variant of the DIDI screen. It fills the shared base layout with the voice
 * price and the attached message, and turns a start request into a chain of checks before an order
 * is placed. startDiDi checks permissions, call state and the free-use count, and may show a
 * one-time notice. startDiDiSecond compares the user's coin balance with the one- and three-minute
 * bills and may offer a recharge. startDiDiThree creates the order and opens the match screen.
 * Each step calls the next either directly or from a dialog's confirm button, so the chain stops
 * wherever the user backs out.
 */
package com.lanririo.guimi.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.DiDiExtraMsgActivity;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.ModuleFragmentActivity;
import com.lanririo.guimi.ui.RechargeCenterActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.PermissionsUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.gson.DiDiConfig;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;
import com.lanririo.guimi.vo.manager.DiDiOrderManager;

public class DiDiVoiceFragment extends DidiChildBaseFragment implements View.OnClickListener {
    /**
     * Static, so a single attached message is shared by every instance of this fragment for the
     * life of the process. It is handed to the edit page and displayed by updateExtraMsg.
     */
    public static String extraMsg = "";

    /**
     * Factory method that creates a new instance of this fragment.
     * The argument is not used.
     *
     * @return A new instance of fragment DiDiVoiceFragment.
     */
    public static DiDiVoiceFragment newInstance(String extraMsg) {
        // The Bundle is attached empty, so getArguments() returns a Bundle with no entries rather
        // than null.
        Bundle args = new Bundle();
        DiDiVoiceFragment fragment = new DiDiVoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DiDiVoiceFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initView() {
        super.initView();
        // Type 1 is the same number passed to DiDiExtraMsgActivity in goToEditDidiExtraMsgPage.
        didiType = 1;
        fdcbImgDesc.setImageResource(R.drawable.didi_voice_desc);
        ldcvRow3Layout.setVisibility(View.GONE);

        // onClick is not declared in this class, so the inherited implementation handles taps on
        // this text.
        ldcvRow2RightTv.setOnClickListener(this);
    }

    @Override
    protected void updateDidiConfig() {
        super.updateDidiConfig();
        // The config may still be null here, and in that case the price row keeps whatever text it
        // already had.
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        if (diDiConfig != null) {
            ldcvRow1Tv.setText(String.format(getString(R.string.didi_price), diDiConfig.getVoice().getPrice()));
        }
    }

    @Override
    protected void goToEditDidiExtraMsgPage() {
        getActivity().startActivity(DiDiExtraMsgActivity.newIntent(getActivity(), 1, extraMsg));
    }

    @Override
    protected void startDiDi() {
        super.startDiDi();
        // canStartDiDi is read right after the base startDiDi has run; when it is false, nothing
        // below happens.
        if (canStartDiDi) {
            // Recording and storage permissions are both required. If either is missing, the host
            // is asked to request them and this start ends, so the user has to press start again.
            // The cast requires the host to be a ModuleFragmentActivity.
            if (!PermissionsUtils.hasPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                ((ModuleFragmentActivity) (getActivity())).requestDiDiVoicePermission();
                return;
            }

            // Both guards below end the start silently, without any message.
            if (!isVoiceCallSwitchOpen()) {
                // TODO: 版本过低，给出相应提示
                return;
            }

            if (isHXCalling()) {
                // TODO: 正在语音通话
                return;
            }

            // A negative free count is treated as data not yet fetched, so the start is refused
            // with a "could not get DIDI info, try later" toast. Zero means no free uses are left,
            // and a positive count means some remain.
            if (DiDiConfigManager.getInstance().getDiDiVoiceFreeNum() < 0) {
                ToastUtil.show(getActivity(), "滴滴信息获取失败，请稍后再试");
                return;
            }

            String firstTipMsg = null;
            // Each notice appears once per account, because the flag key ends with the user's
            // number. The flag is set to true before the dialog is shown, so later starts skip the
            // notice even if the user cancels it. The first-use notice is shown when free uses
            // remain; otherwise the charging notice, which states the fee terms, is shown.
            if (DiDiConfigManager.getInstance().getDiDiVoiceFreeNum() > 0) {
                if (!PrefUtils.getBoolean("has_show_didi_voice_free_" + AccountHandler.getInstance().getLoginUser().getAiaiNum(), false)) {
                    PrefUtils.putBoolean("has_show_didi_voice_free_" + AccountHandler.getInstance().getLoginUser().getAiaiNum(), true);
                    firstTipMsg = String.format(getActivity().getString(R.string.didi_use_first_note), "语音通话");
                }
            } else {
                if (!PrefUtils.getBoolean("has_show_didi_voice_charge_" + AccountHandler.getInstance().getLoginUser().getAiaiNum(), false)) {
                    PrefUtils.putBoolean("has_show_didi_voice_charge_" + AccountHandler.getInstance().getLoginUser().getAiaiNum(), true);
                    firstTipMsg = "DIDI属于收费行为，收费将按照礼物的形式赠送给接受DIDI的用户，同时将收取20爱爱豆的平台费用（会员免平台费）";
                }
            }

            // A null firstTipMsg means the notice was already shown, so the flow continues at once.
            // Cancelling the notice ends the start.
            if (firstTipMsg != null) {
                ComDialog comDialog = new ComDialog(getActivity(), "DIDI", firstTipMsg, 0, false);
                comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        startDiDiSecond();
                    }
                });
                comDialog.show();
            } else {
                startDiDiSecond();
            }
        }
    }

    /**
     * Checks that the balance covers the bill before an order is created. didiBillAiaiCoins is
     * called for one and three minutes with the chosen gift's price, the voice per-minute price
     * and whether a free use remains. For example, with 50 coins, a one-minute bill of 30 and a
     * three-minute bill of 90, the first test fails and the second passes, so the user is warned
     * but may continue.
     */
    void startDiDiSecond() {
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        int extraGiftPrice = 0;
        // A negative extraGiftIndex means no extra gift is chosen, which leaves the price at 0.
        // Otherwise the index selects from the voice gift list, so the config must already be
        // loaded at this point.
        if (extraGiftIndex >= 0) {
            extraGiftPrice = diDiConfig.getVoice().getExtra_gift_info().getContent().get(extraGiftIndex).getPrice();
        }
        //当前用户的爱爱豆
        int myAiaiCoinCount = AccountHandler.getInstance().getLoginUser().getAiaiCoins();
        int pricePerMin = DiDiConfigManager.getInstance().getDiDiConfig().getVoice().getPrice();
        boolean hasFreeNum = false;
        if (DiDiConfigManager.getInstance().getDiDiVoiceFreeNum() > 0) {
            hasFreeNum = true;
        }
        int minPay1Minute = didiBillAiaiCoins(extraGiftPrice, pricePerMin, hasFreeNum, 1);
        int minPay3Minute = didiBillAiaiCoins(extraGiftPrice, pricePerMin, hasFreeNum, 3);

        // Below the one-minute bill the call cannot start: confirming opens the recharge center,
        // and cancelling does nothing.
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
     * Places the voice order and moves on to matching. The loading dialog shown first is dismissed
     * in every callback, so any new callback path must dismiss it too.
     */
    void startDiDiThree() {
        loadingDialog.show();
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        int extra_id = 0;
        // The same index rule as the price lookup applies, so 0 is sent when no gift is chosen.
        if (extraGiftIndex >= 0) {
            extra_id = diDiConfig.getVoice().getExtra_gift_info().getContent().get(extraGiftIndex).getExtra_id();
        }

        DiDiOrderManager.getInstance().createVoiceOrder(getActivity(), extra_id, extraMsg, new DiDiOrderManager.OnDiDiOrderListener() {
            @Override
            public void onSuccess(DiDiOrder order) {
                loadingDialog.dismiss();
                LogUtils.debug("sss", "DIDI create order success, oderNo=" + order.getOrder_no());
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

        // An empty message hides the label instead of showing a blank one.
        if (StringUtils.isNotEmpty(extraMsg)) {
            ldcvRow2RightMsgTv.setVisibility(View.VISIBLE);
            ldcvRow2RightMsgTv.setText(extraMsg);
        } else {
            ldcvRow2RightMsgTv.setVisibility(View.GONE);
        }
    }
}
