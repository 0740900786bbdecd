/*
 * Opens the radar with the toy's mac, device id, location and name, or closes it with the token
 * alone. Both calls post through BaseProcessor to paths under Define.apiBaseUrl.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;

import java.util.TreeMap;

/**
 * The radar (being findable by nearby users with the connected toy): on and off on the server.
 */
public class RadarProcessor extends BaseProcessor {
    public RadarProcessor(Context context) {
        super(context);
    }

    public void openRadar(ResponseHandlerInterface handler, String token, String mac, String deviceId, String location, String deviceName) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        // Null values become empty strings, so the map never holds null and all four keys are
        // always present, e.g. a null location goes out as location="". The token is passed as
        // given.
        params.put("mac", mac == null ? "" : mac);
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("location", location == null ? "" : location);
        params.put("device_name", deviceName == null ? "" : deviceName);
        post(Define.apiBaseUrl + "api/v1/radar/open", params, handler);
    }

    public void closeRadar(ResponseHandlerInterface handler, String token) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        post(Define.apiBaseUrl + "api/v1/radar/close", params, handler);
    }
}
