/*
 * Builds each account request as a sorted TreeMap of string parameters and posts it through
 * BaseProcessor, which builds the form with ParamsUtils and hands the answer to the caller's
 * handler. Captcha, registration, account info and both phone-binding calls take that path.
 * uploadAvatar instead posts a ready RequestParams form as it is, and updateAvatar sets an
 * uploaded picture's URL as the avatar.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.processor.IAccountProcessor;

import java.util.TreeMap;

/**
 * Account requests: the SMS captcha, registration, the user's own info, avatar and phone binding.
 */
public class AccountProcessor extends BaseProcessor implements IAccountProcessor {
    /** captchaType of a registration */
    public static final int CAPTCHA_REGISTER = 1;

    public AccountProcessor(Context context) {
        super(context);
    }

    /**
     * captchaType is sent as its decimal string; CAPTCHA_REGISTER (1) asks for a registration
     * code.
     */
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

    @Override
    public void getAccountInfo(ResponseHandlerInterface handler, String token) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        post(Define.accountInfoUrl, params, handler);
    }

    /**
     * Binds a phone to a phone account that already has one (the code went to the new number).
     */
    public void bindPhone(ResponseHandlerInterface handler, String token, String phone, String code) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("phone", phone);
        params.put("captcha", code);
        // The path is joined to Define.apiBaseUrl at call time, so it follows that field's current
        // value. The relative path needs the base URL to end with a slash.
        post(Define.apiBaseUrl + "api/v1/account/bind_phone", params, handler);
    }

    /**
     * Binds the first phone of a phone account; the password is set with it.
     */
    public void bindNewPhone(ResponseHandlerInterface handler, String token, String phone, String password, String code) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("phone", phone);
        params.put("password", password);
        params.put("captcha", code);
        // Sends four fields; bindPhone sends the same ones minus password.
        post(Define.apiBaseUrl + "api/v1/account/bind_new_phone", params, handler);
    }

    @Override
    public void uploadAvatar(RequestParams params, ResponseHandlerInterface handler) {
        // This skips the parameter building that the map overloads apply, so the caller must build
        // and sign the form itself.
        post(Define.apiBaseUrl + "api/v1/account/upload_avatar", params, handler);
    }

    @Override
    public void updateAvatar(ResponseHandlerInterface handler, String token, String faceUrl) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("face_url", faceUrl);
        // Uses the general update endpoint, sending only face_url besides the token.
        post(Define.apiBaseUrl + "api/v1/account/update", params, handler);
    }
}
