/*
 * Sets up the shared DiDi child screen for video calls, then runs a start sequence that ends in an
 * order and the match screen. startDiDi checks camera, microphone and storage permissions, the
 * call-switch and calling state, and the free-call count, showing a one-time tip per user when
 * due. startDiDiSecond compares the coin balance with the cost of one and three minutes, and
 * startDiDiThree creates the video order and opens DiDiMatchActivity on success. The static
 * extraMsg and the base class's extraGiftIndex carry the chosen extras through the whole sequence.
 */
package com.lanririo.guimi.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.DiDiExtraMsgActivity;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.ModuleFragmentActivity;
import com.lanririo.guimi.ui.RechargeCenterActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.PermissionsUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.gson.DiDiConfig;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;
import com.lanririo.guimi.vo.manager.DiDiOrderManager;

public class DiDiVideoFragment extends DidiChildBaseFragment {
    /**
     * Returns a fragment with an empty arguments bundle. param1 is not stored.
     */
    public static DiDiVideoFragment newInstance(String param1) {
        Bundle args = new Bundle();
        DiDiVideoFragment fragment = new DiDiVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // Uses the same value 2 that goToEditDidiExtraMsgPage passes to DiDiExtraMsgActivity.
        didiType=2;
        fdcbImgDesc.setImageResource(R.drawable.didi_video_desc);
        ldcvRow3Layout.setVisibility(View.GONE);
    }

    /**
     * Static, so it is shared by all instances and kept across recreation. It is shown in row 2
     * and sent with the order.
     */
    public static String extraMsg="";

    @Override
    protected void updateExtraMsg() {
        super.updateExtraMsg();
        // An empty message hides the row-2 label instead of showing blank text.
        if(StringUtils.isNotEmpty(extraMsg)){
            ldcvRow2RightMsgTv.setVisibility(View.VISIBLE);
            ldcvRow2RightMsgTv.setText(extraMsg);
        }else{
            ldcvRow2RightMsgTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateDidiConfig() {
        super.updateDidiConfig();
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        // If the config has not been loaded, the price label keeps its earlier text.
        if(diDiConfig!=null){
            ldcvRow1Tv.setText(String.format(getString(R.string.didi_price),diDiConfig.getVideo().getPrice()));
        }
    }

    @Override
    protected void goToEditDidiExtraMsgPage(){
        getActivity().startActivity(DiDiExtraMsgActivity.newIntent(getActivity(),2,extraMsg));
    }

    @Override
    protected void startDiDi() {
        super.startDiDi();
        // Checked after super.startDiDi() has run. When canStartDiDi is false, nothing further
        // happens.
        if(canStartDiDi) {
            String firstTipMsg = null;
            String[] permissionDesc = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                    ,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // If any of the three permissions is missing, the host activity is asked to request
            // them and this attempt stops. The host must be a ModuleFragmentActivity for the cast
            // to work.
            if (!PermissionsUtils.hasPermissions(getActivity(), permissionDesc)) {
                ((ModuleFragmentActivity)getActivity()).requestDiDiVideoPermission();
            } else if (isVideoCallSwitchOpen() && !isHXCalling()) {
                // A negative free count is read as a failure to get DiDi info and blocks the call.
                // Zero means paid and a positive count means free.
                if(DiDiConfigManager.getInstance().getDiDiVideoFreeNum()<0){
                    ToastUtil.show(getActivity(), "滴滴信息获取失败，请稍后再试");
                }else{
                    if (DiDiConfigManager.getInstance().getDiDiVideoFreeNum() > 0) {
                        // The preference key includes the user's number, so each account sees the
                        // tip once. It is stored before the dialog shows, so cancelling does not
                        // bring the tip back.
                        if(!PrefUtils.getBoolean("has_show_didi_video_free"+ AccountHandler.getInstance().getLoginUser().getAiaiNum(),false)) {
                            PrefUtils.putBoolean("has_show_didi_video_free"+AccountHandler.getInstance().getLoginUser().getAiaiNum(), true);
                            firstTipMsg = String.format(getActivity().getString(R.string.didi_use_first_note),"视频通话");
                        }
                    } else {
                        if(!PrefUtils.getBoolean("has_show_didi_video_charge"+ AccountHandler.getInstance().getLoginUser().getAiaiNum(),false)) {
                            PrefUtils.putBoolean("has_show_didi_video_charge"+AccountHandler.getInstance().getLoginUser().getAiaiNum(), true);
                            firstTipMsg = "DIDI属于收费行为，收费将按照礼物的形式赠送给接受DIDI的用户，同时将收取20爱爱豆的平台费用（会员免平台费）";
                        }
                    }

                    // With a tip, only its confirm button continues and cancel ends the attempt.
                    // Without a tip, the sequence goes straight on.
                    if(firstTipMsg!=null){
                        ComDialog dialog = new ComDialog(getActivity(), "DIDI",firstTipMsg , 0, false);
                        dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                            @Override
                            public void onConfirmClick() {
                                startDiDiSecond();
                            }
                            @Override
                            public void onCancelClick() {
                            }
                        });
                        dialog.show();
                    }else{
                        startDiDiSecond();
                    }
                }
            }
        }
    }


    void startDiDiSecond(){
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        int extra_coins;
        // A negative extraGiftIndex means no extra gift, which adds 0 coins.
        if(extraGiftIndex>=0) {
            extra_coins = diDiConfig.getVideo().getExtra_gift_info().getContent().get(extraGiftIndex).getPrice();
        }else{
            extra_coins=0;
        }
        int coins = AccountHandler.getInstance().getLoginUser().getAiaiCoins();
        int price = DiDiConfigManager.getInstance().getDiDiConfig().getVideo().getPrice();
        boolean hasFreeNum = DiDiConfigManager.getInstance().getDiDiVideoFreeNum() > 0;
        // Costs for 1 and 3 minutes, matching the three-minute wording below. With coins of 50,
        // allCoins1 of 40 and allCoins3 of 120, the second dialog appears.
        int allCoins1 = didiBillAiaiCoins(extra_coins, price, hasFreeNum,1);
        int allCoins3 = didiBillAiaiCoins(extra_coins, price, hasFreeNum,3);
        // Too few coins for even one minute leaves only the recharge option.
        if (coins < allCoins1) {
            ComDialog dialog = new ComDialog(getActivity(), "DIDI", "您的余额不足，是否充值？", 0, getString(R.string.cancel),getString(R.string.pay), true);
            dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {
                }
                @Override
                public void onConfirmClick() {
                    startActivity(RechargeCenterActivity.buildIntent(getContext(), "DIDI_VOICE"));
                }
            });
            dialog.show();
        } else if (coins < allCoins3) {
            // Here the cancel button ("去充值") opens recharge and the confirm button ("继续DIDI") goes
            // on with the call.
            ComDialog dialog = new ComDialog(getActivity(), "DIDI",  "您的当前余额不足3分钟的通话，是否充值？", 0, "去充值","继续DIDI", true);
            dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {
                    startActivity(RechargeCenterActivity.buildIntent(getContext(),"DIDI_VOICE"));
                }
                @Override
                public void onConfirmClick() {
                    startDiDiThree();
                }
            });
            dialog.show();
        } else {
            startDiDiThree();
        }
    }

    /**
     * Shows the loading dialog before the order request. Each of the three callbacks dismisses it
     * before doing anything else.
     */
    void startDiDiThree(){
        loadingDialog.show();
        int extra_id;
        DiDiConfig diDiConfig = DiDiConfigManager.getInstance().getDiDiConfig();
        if(extraGiftIndex>=0) {
            // extraGiftIndex chooses an entry in the video gift list. A negative index sends
            // extra_id 0.
            extra_id = diDiConfig.getVideo().getExtra_gift_info().getContent().get(extraGiftIndex).getExtra_id();
        }else{
            extra_id=0;
        }
        DiDiOrderManager.getInstance().createVideoOrder(getActivity(), extra_id, extraMsg, new DiDiOrderManager.OnDiDiOrderListener() {
            @Override
            public void onSuccess(DiDiOrder orderInfo) {
                loadingDialog.dismiss();
                getActivity().startActivity(DiDiMatchActivity.buildIntent(getActivity(), orderInfo,getDiDiButtonTop()));
            }

            @Override
            public void onServerDiDiConfigChanged() {
                loadingDialog.dismiss();
                showSimpleDialog("滴滴信息校验失败，请稍后再试");
                // After the failure message, fresh config is fetched so that a retry uses the
                // server's current values.
                DiDiConfigManager.getInstance().getDidiConfigFromServer();
            }

            @Override
            public void onFail(String msg) {
                loadingDialog.dismiss();
                showSimpleDialog(msg);
            }
        });
    }
}
