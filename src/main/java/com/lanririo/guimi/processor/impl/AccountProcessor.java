package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;

import java.util.TreeMap;

/**
 * Account requests: the SMS captcha, registration and the user's own info.
 */
public class AccountProcessor extends BaseProcessor {
    /** captchaType of a registration */
    public static final int CAPTCHA_REGISTER = 1;

    public AccountProcessor(Context context) {
        super(context);
    }

    public void requestCaptcha(ResponseHandlerInterface handler, String phone, int captchaType) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(captchaType));
        post(Define.captchaUrl, params, handler);
    }

    public void register(ResponseHandlerInterface handler, String phone, String captcha, String password) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", phone);
        params.put("captcha", captcha);
        params.put("password", password);
        post(Define.registerUrl, params, handler);
    }

    public void getAccountInfo(ResponseHandlerInterface handler, String token) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        post(Define.accountInfoUrl, params, handler);
    }
}
