package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.util.net.ParamsUtils;

import java.util.TreeMap;

/**
 * Posts a request to the app's server as its "data" form field and hands the answer to the handler.
 */
public class BaseProcessor {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    protected final Context context;

    public BaseProcessor(Context context) {
        this.context = context;
    }

    protected void post(String url, TreeMap<String, String> params, ResponseHandlerInterface handler) {
        client.post(context, url, ParamsUtils.buildParams(params, context), handler);
    }

    /**
     * Posts a form that is already built (a multipart upload), as it is.
     */
    protected void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(context, url, params, handler);
    }

    public void cancelRequests() {
        client.cancelRequests(context, true);
    }

    public void cancelRequests(boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }
}
