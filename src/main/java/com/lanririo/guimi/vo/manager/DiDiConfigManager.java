package com.lanririo.guimi.vo.manager;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.ParamsOkhttpUtils;
import com.lanririo.guimi.net.RetrofitFactory;
import com.lanririo.guimi.net.RxHelper;
import com.lanririo.guimi.net.retrofit.service.DiDiService;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.vo.gson.DiDiConfig;
import com.lanririo.guimi.vo.gson.DiDiConfigNetInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.TreeMap;

/**
 * 说明：滴滴发起方配置（价格、附加礼物、免费次数）
 * The config stays null and the free counts stay -1 until the first answer from the server; each
 * answer is posted (EventBus) as the DiDiConfig.
 */
public class DiDiConfigManager {

    private DiDiConfigManager() {

    }

    private static class DiDiConfigManagerHolder {
        public static DiDiConfigManager INSTANCE = new DiDiConfigManager();
    }

    public static DiDiConfigManager getInstance() {
        return DiDiConfigManagerHolder.INSTANCE;
    }

    private DiDiConfig diDiConfig;
    // 免费次数，-1 表示还没有拿到
    private int diDiVoiceFreeNum = -1;
    private int diDiVideoFreeNum = -1;
    private int diDiYtFreeNum = -1;
    /**
     * Only one request runs at a time; calls made while one runs are dropped.
     */
    private boolean isLoading = false;

    public DiDiConfig getDiDiConfig() {
        return diDiConfig;
    }

    public int getDiDiVoiceFreeNum() {
        return diDiVoiceFreeNum;
    }

    public void setDiDiVoiceFreeNum(int num) {
        diDiVoiceFreeNum = num;
    }

    public int getDiDiVideoFreeNum() {
        return diDiVideoFreeNum;
    }

    public void setDiDiVideoFreeNum(int num) {
        diDiVideoFreeNum = num;
    }

    public int getDiDiYtFreeNum() {
        return diDiYtFreeNum;
    }

    /**
     * Asynchronous. On success the config and the three free counts are replaced; on failure the
     * old values stay.
     */
    public void getDidiConfigFromServer() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        String paramsjsonStr = ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(DiDiService.class).getDiDiConfig(paramsjsonStr)
                .compose(RxHelper.<DiDiConfigNetInfo>singleModeThread())
                .subscribe(new NetSubscriber<DiDiConfigNetInfo>(false) {
                    @Override
                    public void onFailed(Throwable e) {
                        isLoading = false;
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        isLoading = false;
                        LogUtils.log("sss", "DIDI get config fail, " + errMessage);
                    }

                    @Override
                    public void onSuccess(DiDiConfigNetInfo model) {
                        isLoading = false;
                        DiDiConfig config = model.getResult();
                        if (config != null) {
                            diDiConfig = config;
                            diDiVoiceFreeNum = config.getVoice_free_num();
                            diDiVideoFreeNum = config.getVideo_free_num();
                            diDiYtFreeNum = config.getYt_free_num();
                            // the DIDI pages show the new prices
                            EventBus.getDefault().post(config);
                        }
                    }
                });
    }
}
