/*
 * Builds the JSON request body that the services post as their data field. Common parameters are
 * merged into the caller's TreeMap, every entry goes into a JSONObject, and a tk entry holds the
 * MD5 of all values joined in key order. The two specialised builders do the same, but they put a
 * JSONArray under one chosen key and sign a separate list of values in that key's place.
 */
package com.lanririo.guimi.net;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.math.MD5;
import com.lanririo.guimi.util.net.ParamsUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于组装服务端所需的参数(包含 tk)
 */
public class ParamsOkhttpUtils {

    public final static String PLATFORM_ANDROID = "2";

    /**
     * Mutates the passed map. TreeMap iterates keys in sorted order, so the signature never
     * depends on insertion order: for keys a and b with values "1" and " 2 ", the signed string is
     * "12", while the JSON keeps " 2 " untrimmed.
     */
    public static String genParams(TreeMap<String, String> params) {
        ParamsUtils.addCommonParams(GuimiApplication.getInstance(), params);
        StringBuffer sb = new StringBuffer();
        JSONObject jo = new JSONObject();

        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                sb.append(param.getValue()==null?"":param.getValue().trim());
                // A null value is hashed as an empty string, and org.json's put with a null value
                // removes the key instead of storing null.
                jo.put(param.getKey(), param.getValue());
            }
            jo.put("tk", MD5.encode(sb.toString()));
        } catch (JSONException e) {
            // On this exception the object built so far is returned, which may lack tk.
            LogUtils.error("ParamsUtils", "构造参数错误");
        }

        return jo.toString();
    }

    /**
     * 组装带JsonArray类型的参数
     */
    public static String genParamsForDIDICommentSend(TreeMap<String, String> params, String key,  List<Integer> md5Param, JSONArray array) {
        ParamsUtils.addCommonParams(GuimiApplication.getInstance(), params);
        StringBuffer sb = new StringBuffer();
        JSONObject jo = new JSONObject();

        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // If key is absent from params, array and md5Param are ignored; otherwise md5Param
                // is signed at key's sorted position, so 3, null, 7 adds "37".
                if (param.getKey().equals(key)) {
                    jo.put(param.getKey(), array);
                    for (Integer value : md5Param) {
                        sb.append(value == null ? "" : value);
                    }
                    continue;
                }
                sb.append(param.getValue()==null?"":param.getValue().trim());
                jo.put(param.getKey(), param.getValue());
            }
            jo.put("tk", MD5.encode(sb.toString()));
        } catch (JSONException e) {

        }
        return jo.toString();
    }

    /**
     * 组装带JsonArray类型的参数
     */
    public static String genParamsForSendChainRedPacket(TreeMap<String, String> params, String key, List<String> md5Param, JSONArray array) {
        ParamsUtils.addCommonParams(GuimiApplication.getInstance(), params);
        StringBuffer sb = new StringBuffer();
        JSONObject jo = new JSONObject();

        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey().equals(key)) {
                    jo.put(param.getKey(), array);
                    for (String value : md5Param) {
                        sb.append(value == null ? "" : value);
                    }
                    continue;
                }
                sb.append(param.getValue()==null?"":param.getValue().trim());
                jo.put(param.getKey(), param.getValue());
            }
            jo.put("tk", MD5.encode(sb.toString()));
        } catch (JSONException e) {

        }
        return jo.toString();
    }
}
