/*
 * Lists and unbinds the toys bound to the account. Each call posts a parameter map holding the
 * token through BaseProcessor to a path under Define.apiBaseUrl.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;

import java.util.TreeMap;

/**
 * The account's bound toys: list and unbind.
 */
public class DeviceProcessor extends BaseProcessor {
    public DeviceProcessor(Context context) {
        super(context);
    }

    public void getBindDevices(ResponseHandlerInterface handler, String token) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        post(Define.apiBaseUrl + "api/v1/device/bind_list", params, handler);
    }

    public void unbindDevice(ResponseHandlerInterface handler, String token, String mac, String devType) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        // A toy is named by mac together with devType; neither value is checked for null here.
        params.put("mac", mac);
        params.put("devType", devType);
        post(Define.apiBaseUrl + "api/v1/device/unbind", params, handler);
    }
}
