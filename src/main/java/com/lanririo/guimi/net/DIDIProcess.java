package com.lanririo.guimi.net;

import com.lanririo.guimi.net.retrofit.service.DiDiService;

import java.util.TreeMap;

/**
 * The receiving side's DIDI settings on the server, in the style of ChainProcess: the parameters
 * go through ParamsOkhttpUtils and the answer comes to the subscriber on the main thread.
 */
public class DIDIProcess {

    public void getDIDIConfigInfo(String token, NetSubscriber<DIDIConfigBean> subscriber) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        RetrofitFactory.getInstance().getmRetrofit().create(DiDiService.class).getDriverConfig(ParamsOkhttpUtils.genParams(params))
                .compose(RxHelper.<DIDIConfigBean>singleModeThread())
                .subscribe(subscriber);
    }

    /**
     * Turns taking one kind of order (mode 1 follow, 2 voice, 3 video, 4 约跳) on (1) or off (0).
     */
    public void setDIDISwitch(String token, int mode, int status, NetSubscriber<BaseInfoModel> subscriber) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("mode", String.valueOf(mode));
        params.put("status", String.valueOf(status));
        RetrofitFactory.getInstance().getmRetrofit().create(DiDiService.class).setDriverSwitch(ParamsOkhttpUtils.genParams(params))
                .compose(RxHelper.<BaseInfoModel>singleModeThread())
                .subscribe(subscriber);
    }
}
