package com.lanririo.guimi.util.net;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanririo.guimi.util.LogUtils;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The app's JSON answer handler: keeps the screen's context and a tag for the log, and logs
 * every answer and failure.
 */
public class NativeJsonHttpResponseHandler extends JsonHttpResponseHandler {
    protected Context context;
    protected String tag;

    public NativeJsonHttpResponseHandler(Context context) {
        this(context, "NativeJsonHttpResponseHandler");
    }

    public NativeJsonHttpResponseHandler(Context context, String tag) {
        super();
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        LogUtils.debug(tag, "answer " + statusCode + ": " + response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        LogUtils.error(tag, "failure " + statusCode + ": " + throwable);
    }
}
