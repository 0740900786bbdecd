/*
 * Builds POST requests for the store, service-combo, growth-center and feed endpoints under
 * Define.apiBaseUrl and hands each server answer to the caller's handler. Most methods pass their
 * fields as key/value pairs to the private post helper, which packs them into a TreeMap and sends
 * them through the inherited post. exchangeGifts builds its body with ParamsUtils instead and
 * sends it on a static AsyncHttpClient. ResultHandler is a handler callers can pass in: it unwraps
 * ret and result, and shows a toast for anything else.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.ParamsUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.TreeMap;

/**
 * Store requests: recharge options and orders, the service center's combos, sign-in and the gift
 * exchange of the growth center, and the feeds.
 */
public class StoreProcessor extends BaseProcessor {
    /**
     * Shared by every StoreProcessor instance; only exchangeGifts sends through it, while the
     * other requests go through the inherited post.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public StoreProcessor(Context context) {
        super(context);
    }

    /**
     * keyValues is read as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key. A repeated key keeps its later value, and a
     * null key throws from the TreeMap.
     */
    private void post(String path, ResponseHandlerInterface handler, String... keyValues) {
        // TreeMap keeps keys sorted: ("token", t, "rmb", "6") becomes {rmb=6, token=t}.
        TreeMap<String, String> params = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        post(Define.apiBaseUrl + path, params, handler);
    }

    public void getRechargeOptions(ResponseHandlerInterface handler, String token) {
        post("api/v2/recharge/options", handler, "token", token);
    }

    /** payType 1 Alipay, 2 WeChat. */
    public void createRechargeOrder(ResponseHandlerInterface handler, String token, int rmb, int payType, String source) {
        // Numbers go as decimal strings: rmb 30 with payType 2 is sent as rmb="30" and
        // pay_type="2".
        post("api/v2/recharge/create_order", handler, "token", token, "rmb", String.valueOf(rmb),
                "pay_type", String.valueOf(payType), "source", source);
    }

    public void getServiceCombos(ResponseHandlerInterface handler, String token) {
        post("api/v2/vip/combo_list", handler, "token", token);
    }

    public void getServiceBuyRecords(ResponseHandlerInterface handler, String token) {
        post("api/v2/vip/buy_records", handler, "token", token);
    }

    public void buyServiceCombo(ResponseHandlerInterface handler, String token, int comboId) {
        post("api/v2/vip/buy_combo", handler, "token", token, "combo_id", String.valueOf(comboId));
    }

    public void getSignInInfo(ResponseHandlerInterface handler, String token) {
        post("api/v2/growth/sign_info", handler, "token", token);
    }

    public void signIn(ResponseHandlerInterface handler, String token) {
        post("api/v2/growth/sign_in", handler, "token", token);
    }

    public void getExchangeGifts(ResponseHandlerInterface handler, String token) {
        post("api/v2/growth/exchange_gift_list", handler, "token", token);
    }

    /** gifts: one {gift_id, amount} map per gift, sent as the "exchange_gift" array. */
    public void exchangeGifts(ResponseHandlerInterface handler, String token, List<TreeMap<String, String>> gifts,
                              JSONArray value) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("exchange_gift", "exchange_gift");
        // Bypasses the helper: ParamsUtils.buildExchangeGiftParams makes the request body from
        // params, gifts and value, and the static client posts it with this processor's context.
        client.post(context, Define.apiBaseUrl + "api/v2/growth/exchange_gift",
                ParamsUtils.buildExchangeGiftParams(params, context, gifts, value), handler);
    }

    public void getFeeds(ResponseHandlerInterface handler, String token, int shareType) {
        post("api/v2/feed/list", handler, "token", token, "share_type", String.valueOf(shareType));
    }

    public void postFeed(ResponseHandlerInterface handler, String token, int shareType, String content) {
        post("api/v2/feed/post", handler, "token", token, "share_type", String.valueOf(shareType), "content", content);
    }

    /**
     * Hands the result of a ret 0 answer to onResult; any other answer or a failure shows its
     * message.
     */
    public abstract static class ResultHandler extends NativeJsonHttpResponseHandler {
        public ResultHandler(Context context) {
            super(context);
        }

        /**
         * Called only when ret is 0, and result is never null; at worst it is an empty object.
         */
        protected abstract void onResult(JSONObject result);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // A missing ret reads as -1, so it counts as an error: both {"ret":1} and {} reach the
            // toast.
            if (response.optInt("ret", -1) == 0) {
                // A result that is absent or not an object becomes an empty JSONObject, so
                // {"ret":0} calls onResult({}).
                onResult(response.optJSONObject("result") == null ? new JSONObject() : response.optJSONObject("result"));
            } else {
                ToastUtil.show(context, ErrorProcessor.getErrorMessage(context, response));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // ErrorProcessor makes the toast text from the status, the throwable and any error
            // body; onResult is not called.
            ToastUtil.show(context, ErrorProcessor.getFailureMessage(context, statusCode, throwable, errorResponse));
        }
    }
}
