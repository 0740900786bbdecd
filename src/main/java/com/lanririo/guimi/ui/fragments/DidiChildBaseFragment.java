package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.LoadingDialog;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.DiDiConfig;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;

/**
 * The page of one DIDI kind (voice, video, 约跳, game): the picture, the price row, the extra message
 * row, the extra gift choice and the start button. Subclasses fill the rows and start the order.
 * didiType: 1 voice, 2 video, 3 约跳 (0 game).
 */
public abstract class DidiChildBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 平台费（会员免）
     */
    public static final int PLATFORM_FEE = 20;

    protected ImageView fdcbImgDesc;
    protected View fdcvLayoutDidiConfig;
    protected TextView ldcvRow1Tv;
    protected View ldcvRow2RightTv;
    protected TextView ldcvRow2RightMsgTv;
    protected View ldcvRow3Layout;
    protected TextView ldcvGiftTv;
    protected LottieAnimationView fdcbTVDidi;
    protected LoadingDialog loadingDialog;

    protected int didiType;
    /**
     * Set by startDiDi here: false while an order is being created or matched.
     */
    protected boolean canStartDiDi;
    /**
     * The chosen extra gift in the config's list of this kind; -1 is none.
     */
    protected int extraGiftIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_didi_child_base, container, false);
        fdcbImgDesc = (ImageView) view.findViewById(R.id.fdcb_img_desc);
        fdcvLayoutDidiConfig = view.findViewById(R.id.fdcv_layout_didi_config);
        ldcvRow1Tv = (TextView) view.findViewById(R.id.ldcv_row1_tv);
        ldcvRow2RightTv = view.findViewById(R.id.ldcv_row2_right_tv);
        ldcvRow2RightMsgTv = (TextView) view.findViewById(R.id.ldcv_row2_right_msg_tv);
        ldcvRow3Layout = view.findViewById(R.id.ldcv_row3_layout);
        ldcvGiftTv = (TextView) view.findViewById(R.id.ldcv_gift_tv);
        fdcbTVDidi = (LottieAnimationView) view.findViewById(R.id.fdcb_tv_didi);
        loadingDialog = new LoadingDialog(getActivity(), getString(R.string.is_requesting));
        initView();
        return view;
    }

    protected void initView() {
        fdcbTVDidi.setOnClickListener(this);
        ldcvRow2RightTv.setOnClickListener(this);
        ldcvGiftTv.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateExtraMsg();
        updateDidiConfig();
        // Prices and free counts change on the server (a call uses a free count up).
        DiDiConfigManager.getInstance().getDidiConfigFromServer();
    }

    /**
     * DiDiConfigManager posts the config it got from the server.
     */
    @Subscribe
    public void onDiDiConfigLoaded(DiDiConfig config) {
        updateDidiConfig();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fdcb_tv_didi:
                startDiDi();
                break;
            case R.id.ldcv_row2_right_tv:
                goToEditDidiExtraMsgPage();
                break;
            case R.id.ldcv_gift_tv:
                // Each tap takes the next gift; after the last comes none.
                extraGiftIndex = extraGiftIndex + 1 < getExtraGifts().size() ? extraGiftIndex + 1 : -1;
                updateDidiConfig();
                break;
        }
    }

    protected void updateExtraMsg() {
    }

    /**
     * Shows the chosen extra gift; subclasses then show their price in row 1.
     */
    protected void updateDidiConfig() {
        List<DiDiConfig.ContentBean> gifts = getExtraGifts();
        if (extraGiftIndex >= gifts.size()) {
            extraGiftIndex = -1;
        }
        ldcvGiftTv.setText(extraGiftIndex < 0 ? getString(R.string.didi_no_extra_gift)
                : getString(R.string.didi_gift_price, gifts.get(extraGiftIndex).getPrice()));
    }

    protected void goToEditDidiExtraMsgPage() {
    }

    protected void startDiDi() {
        canStartDiDi = !loadingDialog.isShowing() && !DiDiMatchActivity.isMatching();
    }

    /**
     * The extra gifts of this kind in the loaded config, empty before it loads.
     */
    List<DiDiConfig.ContentBean> getExtraGifts() {
        DiDiConfig.PriceConfigBean bean = getPriceConfig();
        if (bean == null || bean.getExtra_gift_info() == null || bean.getExtra_gift_info().getContent() == null) {
            return Collections.emptyList();
        }
        return bean.getExtra_gift_info().getContent();
    }

    DiDiConfig.PriceConfigBean getPriceConfig() {
        DiDiConfig config = DiDiConfigManager.getInstance().getDiDiConfig();
        if (config == null) {
            return null;
        }
        return didiType == 1 ? config.getVoice() : didiType == 2 ? config.getVideo() : didiType == 3 ? config.getYt() : null;
    }

    /**
     * The server's switch for calls from this client (closed when the version is too low); open
     * while the config is not loaded, so the next check tells the user.
     */
    protected boolean isVoiceCallSwitchOpen() {
        DiDiConfig config = DiDiConfigManager.getInstance().getDiDiConfig();
        return config == null || config.getVoice_call_switch() == 1;
    }

    protected boolean isVideoCallSwitchOpen() {
        DiDiConfig config = DiDiConfigManager.getInstance().getDiDiConfig();
        return config == null || config.getVideo_call_switch() == 1;
    }

    /**
     * A voice or video call is running.
     */
    protected boolean isHXCalling() {
        return VoiceCallService.isVoiceCall || VideoCallService.isVideoCall;
    }

    /**
     * A remote (约跳) session drives the toy.
     */
    protected boolean isYueTiaoing() {
        return BluetoothContext.getInstance().getCurrentPacket() != null;
    }

    /**
     * What a DIDI of the given minutes costs: the extra gift, the price per minute, and the platform
     * fee unless a free use is left or the user is a member.
     */
    protected int didiBillAiaiCoins(int extraGiftPrice, int pricePerMin, boolean hasFreeUse, int minutes) {
        boolean noFee = hasFreeUse || Userinfo.isVipOrAngel(AccountHandler.getInstance().getLoginUser().getIsVip());
        return extraGiftPrice + pricePerMin * minutes + (noFee ? 0 : PLATFORM_FEE);
    }

    /**
     * The top of the start button on the screen: the match page puts its cancel button there.
     */
    protected int getDiDiButtonTop() {
        int[] location = new int[2];
        fdcbTVDidi.getLocationOnScreen(location);
        return location[1];
    }

    protected void showSimpleDialog(String msg) {
        new ComDialog(getActivity(), getString(R.string.dialog_tips), msg, 0, false).show();
    }
}
