/*
 * Builds signed request bodies for the HTTP client. Each build method first adds common client
 * fields to the caller's sorted map, then walks it in ascending key order, appending trimmed
 * values to a plain string and copying entries into a JSON object; the MD5 of that string is added
 * as tk and the JSON is sent as the single parameter data. The variants differ in which entry is
 * swapped for a nested JSON object or array and which caller-supplied values are signed in its
 * place. appendCommonQuery and the two createBaseParams methods supply similar client fields as a
 * URL query or a fresh map.
 */
package com.lanririo.guimi.util.net;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.util.ChannelUtil;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.ReviewUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.math.MD5;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtils {

    /**
     * The caller's map is changed in place, so the common fields are both signed and sent. Values
     * enter the signed string in key order, so, ignoring the common fields, a map {a=" x", b="y"}
     * signs "xy".
     */
    public static RequestParams buildParams(TreeMap<String, String> treeMap, Context context) {

        addCommonParams(context, treeMap);

        StringBuffer plainTextSb = new StringBuffer();
        JSONObject requestObject = new JSONObject();

        try {
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {

                // The signed string gets the trimmed value, null as empty, while the JSON keeps
                // the raw value; org.json's put with a null value stores nothing, so a null entry
                // is neither sent nor signed.
                String value = entry.getValue() != null ? entry.getValue().trim() : "";
                plainTextSb.append(value);
                requestObject.put(entry.getKey(), entry.getValue());

                LogUtils.debug("ParamsUtils", entry.getKey() + " = " + entry.getValue());
            }

            // Only values are hashed, never keys; tk is put after the loop, so a caller entry
            // named tk is replaced.
            String tk = MD5.encode(plainTextSb.toString());
            requestObject.put("tk", tk);

            LogUtils.debug("ParamsUtils", " tk= " + tk);
        } catch (JSONException e) {
            LogUtils.error("ParamsUtils", "构造参数错误");
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("data", requestObject);

        LogUtils.debug("ParamsUtils", "Request Uri data:" + requestObject.toString());

        return requestParams;
    }

    /**
     * The entry whose key equals keyObject is a placeholder: its own value is neither signed nor
     * sent, objectJsonObject goes out under that key, and the signature takes the trimmed values
     * of objectTreeMap in its key order instead. If no key matches, the object is not sent at all.
     */
    public static RequestParams buildParamsWithObject(TreeMap<String, String> treeMap, String keyObject, TreeMap<String, String> objectTreeMap, JSONObject objectJsonObject, Context context) {

        addCommonParams(context, treeMap);

        StringBuffer plainTextSb = new StringBuffer();
        JSONObject requestObject = new JSONObject();

        try {
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {

                if (entry.getKey().equals(keyObject)) {

                    requestObject.put(entry.getKey(), objectJsonObject);
                    for (Map.Entry<String, String> objectEntry : objectTreeMap.entrySet()) {
                        String objectValue = objectEntry.getValue() != null ? objectEntry.getValue().trim() : "";
                        plainTextSb.append(objectValue);

                    }

                } else {

                    String value = entry.getValue() != null ? entry.getValue().trim() : "";
                    plainTextSb.append(value);
                    requestObject.put(entry.getKey(), entry.getValue());

                    LogUtils.debug("ParamsUtils", entry.getKey() + " = " + entry.getValue());

                }
            }

            String tk = MD5.encode(plainTextSb.toString());
            requestObject.put("tk", tk);

            LogUtils.debug("ParamsUtils", " tk= " + tk);
        } catch (JSONException e) {
            LogUtils.error("ParamsUtils", "构造参数错误");
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("data", requestObject);

        LogUtils.debug("ParamsUtils", "Request Uri data:" + requestObject.toString());

        return requestParams;
    }


    /**
     * appid is fixed at 1 here, unlike the switch in addCommonParams. The separator depends on an
     * existing query: "a/b" becomes "a/b?ver=1.0&appid=1&...", while "a?x=2" becomes
     * "a?x=2&ver=1.0&appid=1&...".
     */
    public static String appendCommonQuery(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?").append("ver").append("=").append("1.0");
        } else {
            sb.append("&").append("ver").append("=").append("1.0");
        }

        sb.append("&").append("appid").append("=").append("1");
        sb.append("&").append("appver").append("=").append(Tools.getAppVersion(GuimiApplication.getInstance()));
        sb.append("&").append("platform").append("=").append("2");
        sb.append("&").append("clientid").append("=").append(GuimiApplication.getInstance().getDeviceUuid());
        sb.append("&").append("lang").append("=").append(Locale.getDefault().getLanguage());
        sb.append("&").append("channel").append("=").append(ChannelUtil.getChannel(GuimiApplication.getInstance()));

        return sb.toString();
    }

    public static RequestParams buildExchangeGiftParams(TreeMap<String, String> treeMap, Context context, List<TreeMap<String, String>> treeMaps, JSONArray value) {

        addCommonParams(context, treeMap);

        StringBuffer plainTextSb = new StringBuffer();
        JSONObject requestObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {

                // Matches on the entry's value, not its key: where the value is exchange_gift, the
                // JSON array goes out under that entry's key and the signature takes the trimmed
                // values of every map in treeMaps, in list order and each in key order.
                if (entry.getValue().equals("exchange_gift")) {
                    for (int i = 0; i < treeMaps.size(); i++) {
                        for (Map.Entry<String, String> objectEntry : treeMaps.get(i).entrySet()) {
                            String objectValue = objectEntry.getValue() != null ? objectEntry.getValue().trim() : "";
                            plainTextSb.append(objectValue);

                        }
                    }

                    requestObject.put(entry.getKey(), value);
                } else {

                    String value1 = entry.getValue() != null ? entry.getValue().trim() : "";
                    plainTextSb.append(value1);
                    requestObject.put(entry.getKey(), entry.getValue());

                }
                LogUtils.debug("ParamsUtils", entry.getKey() + " = " + entry.getValue());
            }


            String tk = MD5.encode(plainTextSb.toString());
            requestObject.put("tk", tk);
        } catch (JSONException e) {
            LogUtils.error("ParamsUtils", "构造参数错误");
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("data", requestObject);
        return requestParams;
    }

    /**
     * The marker entry is found by a value equal to name, and the array is stored under name
     * itself rather than the entry's key. List strings are signed untrimmed, so with listString
     * ["3","5"] that position contributes "35". Any exception, not only JSONException, is caught
     * and logged.
     */
    public static RequestParams buildListParams(TreeMap<String, String> treeMap, Context context, JSONArray jsonArray, List<String> listString, String name) {

        addCommonParams(context, treeMap);

        StringBuffer plainTextSb = new StringBuffer();
        JSONObject requestObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {

                if (entry.getValue().equals(name)) {
                    for (String aListString : listString) {
                        plainTextSb.append(aListString);
                    }

                    requestObject.put(name, jsonArray);
                } else {

                    String value = entry.getValue() != null ? entry.getValue().trim() : "";
                    plainTextSb.append(value);
                    requestObject.put(entry.getKey(), entry.getValue());


                }
            }

            String tk = MD5.encode(plainTextSb.toString());
            requestObject.put("tk", tk);

        } catch (Exception e) {
            LogUtils.error("ParamsUtils", "构造参数错误");
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("data", requestObject);

        return requestParams;
    }

    public static RequestParams buildMapParams(TreeMap<String, String> treeMap, Context context, String objectKey, TreeMap<String, Integer> treeMapJoin, JSONObject value) {

        addCommonParams(context, treeMap);

        StringBuffer plainTextSb = new StringBuffer();
        JSONObject requestObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {

                // The marker entry is the one whose value equals objectKey; value goes out under
                // objectKey and the signature takes the Integer values of treeMapJoin in key order
                // as decimal text, null as empty, so {a=1, b=20} contributes "120".
                if (entry.getValue().equals(objectKey)) {
                    for (Map.Entry<String, Integer> integerEntry : treeMapJoin.entrySet()) {

                        Object values = integerEntry.getValue() != null ? integerEntry.getValue() : "";
                        plainTextSb.append(values);
                    }
                    requestObject.put(objectKey, value);
                } else {

                    String value1 = entry.getValue() != null ? entry.getValue().trim() : "";
                    plainTextSb.append(value1);
                    requestObject.put(entry.getKey(), entry.getValue());

                }
                LogUtils.debug("ParamsUtils", entry.getKey() + " = " + entry.getValue());
            }
            String tk = MD5.encode(plainTextSb.toString());
            requestObject.put("tk", tk);

        } catch (JSONException e) {
            LogUtils.error("ParamsUtils", "构造参数错误");
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("data", requestObject);

        return requestParams;
    }

    /**
     * The entry keyed members is replaced by the array, whatever its own value; each array element
     * is cast to String, trimmed and signed in array order, so every element has to be a String.
     */
    public static RequestParams buildMembersParams(TreeMap<String, String> treeMap, Context context, JSONArray value) {

        addCommonParams(context, treeMap);

        StringBuffer plainTextSb = new StringBuffer();
        JSONObject requestObject = new JSONObject();

        try {
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {

                if (entry.getKey().equals("members")) {
                    for (int i = 0; i < value.length(); i++) {
                        String objectValue = (String) value.get(i);
                        String values = objectValue != null ? objectValue.trim() : "";
                        plainTextSb.append(values);

                    }
                    requestObject.put(entry.getKey(), value);
                } else {

                    String value1 = entry.getValue() != null ? entry.getValue().trim() : "";
                    plainTextSb.append(value1);
                    requestObject.put(entry.getKey(), entry.getValue());

                }
                LogUtils.debug("ParamsUtils", entry.getKey() + " = " + entry.getValue());
            }

            String tk = MD5.encode(plainTextSb.toString());
            requestObject.put("tk", tk);

        } catch (JSONException e) {
            LogUtils.error("ParamsUtils", "构造参数错误");
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("data", requestObject);

        return requestParams;
    }


    /**
     * Overwrites any caller values for these keys, then lets ReviewUtil add its own entries. The
     * Context is used only for the app version; the other fields come from the application
     * singleton and the default locale.
     */
    public static void addCommonParams(Context context, TreeMap<String, String> treeMap) {
        treeMap.put("ver", "1.0");
        // The switch is over a fixed literal, so it always takes the aif case and appid becomes
        // 19.
        switch ("aif") {
            case "major":
                treeMap.put("appid", "1");
                break;
            case "xa":
                treeMap.put("appid", "2");
                break;
            case "aa":
                treeMap.put("appid", "4");
                break;
            case "xaaplus":
                treeMap.put("appid", "3");
                break;
            case "xaavideo":
                treeMap.put("appid", "5");
                break;
            case "xaacommunity":
                treeMap.put("appid", "6");
                break;
            case "aif":
                treeMap.put("appid", "19");
                break;
            default:
                treeMap.put("appid", "1");
                break;
        }
        treeMap.put("appver", "" + Tools.getAppVersion(context));
        treeMap.put("platform", "2");
        treeMap.put("clientid", GuimiApplication.getInstance().getDeviceUuid());
        treeMap.put("lang", Locale.getDefault().getLanguage());
        treeMap.put("channel", ChannelUtil.getChannel(GuimiApplication.getInstance()));

        ReviewUtil.addReviewParams(treeMap);
    }


    /**
     * Returns a new map with version 2.0, the package name and app_key but no appid. Passing it to
     * a build method runs addCommonParams, which overwrites ver with 1.0 and adds appid.
     */
    public static TreeMap<String, String> createBaseParams(Context context) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("ver", "2.0");
        treeMap.put("appver", Tools.getAppVersion(context) + "");
        treeMap.put("platform", "2");
        treeMap.put("app_package", context.getPackageName());
        treeMap.put("clientid", GuimiApplication.getInstance().getDeviceUuid());
        treeMap.put("lang", Locale.getDefault().getLanguage());
        treeMap.put("channel", ChannelUtil.getChannel(GuimiApplication.getInstance()));
        treeMap.put("app_key", "YOUR_APP_KEY");
        ReviewUtil.addReviewParams(treeMap);
        return treeMap;
    }

    /**
     * Same fields as createBaseParams except app_key.
     */
    public static TreeMap<String, String> createBaseParamsNoKey(Context context) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("ver", "2.0");
        treeMap.put("appver", Tools.getAppVersion(context) + "");
        treeMap.put("platform", "2");
        treeMap.put("app_package", context.getPackageName());
        treeMap.put("clientid", GuimiApplication.getInstance().getDeviceUuid());
        treeMap.put("lang", Locale.getDefault().getLanguage());
        treeMap.put("channel", ChannelUtil.getChannel(GuimiApplication.getInstance()));
        ReviewUtil.addReviewParams(treeMap);
        return treeMap;
    }
}
