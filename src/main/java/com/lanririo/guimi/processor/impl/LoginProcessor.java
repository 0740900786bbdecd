/*
 * Posts a login with phone and password, and a logout with the session token, through
 * BaseProcessor to URLs taken from Define. The inherited cancelRequests(boolean) fulfils the
 * interface's cancel method.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.processor.ILoginProcessor;

import java.util.TreeMap;

/**
 * Logging in with phone and password, and out.
 */
public class LoginProcessor extends BaseProcessor implements ILoginProcessor {

    public LoginProcessor(Context context) {
        super(context);
    }

    public void login(ResponseHandlerInterface handler, String phone, String password) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", phone);
        params.put("password", password);
        post(Define.loginUrl, params, handler);
    }

    @Override
    public void logout(ResponseHandlerInterface handler, String token) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        // Only the token is sent; this method clears nothing stored on the device.
        post(Define.logoutUrl, params, handler);
    }
}
