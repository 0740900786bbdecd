package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;

import java.util.TreeMap;

/**
 * Voice call settings of the logged-in user.
 */
public class VoiceCallProcessor extends BaseProcessor {

    public VoiceCallProcessor(Context context) {
        super(context);
    }

    /**
     * Sets the price (beans a minute) that callers pay for a voice call to this user.
     */
    public void setVoicePrice(ResponseHandlerInterface handler, String token, String price) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("voice_price", price);
        post(Define.apiBaseUrl + "api/v1/account/voice_price", params, handler);
    }
}
