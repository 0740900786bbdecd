/*
 * Chooses the text for a failed request. A non-empty server errormsg wins, otherwise the generic
 * request-failed string is used, and a missing response body gives the network-error string.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.R;

import org.json.JSONObject;

/**
 * The message a failed request shows: the server's errormsg when it sent one.
 */
public class ErrorProcessor {
    public static String getErrorMessage(Context context, JSONObject response) {
        if (response != null) {
            // optString with the default "" covers both a missing key and an empty value, so
            // either one falls through to request_fail.
            String msg = response.optString("errormsg", "");
            if (msg.length() > 0) {
                return msg;
            }
        }
        return context.getString(R.string.request_fail);
    }

    public static String getFailureMessage(Context context, int statusCode, Throwable throwable, JSONObject response) {
        if (response != null) {
            return getErrorMessage(context, response);
        }
        return context.getString(R.string.network_error);
    }
}
