package com.lanririo.guimi.vo;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.util.math.MD5;
import com.lanririo.guimi.util.net.ParamsUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signing of multipart forms (uploads), which cannot carry the "data" JSON of other requests.
 */
public class Result {

    /**
     * Adds the token and the common params as plain form fields, and tk: the MD5 of their trimmed
     * values in key order, as ParamsUtils signs the "data" JSON.
     */
    public static void sign(Context context, RequestParams params) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", AccountHandler.getInstance().getAccessToken());
        ParamsUtils.addCommonParams(context, map);
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            plain.append(entry.getValue() != null ? entry.getValue().trim() : "");
            params.put(entry.getKey(), entry.getValue());
        }
        params.put("tk", MD5.encode(plain.toString()));
    }
}
