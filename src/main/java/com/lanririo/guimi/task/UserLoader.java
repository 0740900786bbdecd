/*
 * Holds one loader per app and caches user info by aiai number. load skips ids that are already
 * known or already in flight, marks the id in loading and posts it with the token. On success, a
 * valid user is stored. Success and failure both clear the in-flight mark, so a later load can
 * retry. The callback runs only when the user is known after the reply, so a failed or empty reply
 * never runs it.
 */
package com.lanririo.guimi.task;

import android.content.Context;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.processor.impl.BaseProcessor;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.Userinfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cz.msebera.android.httpclient.Header;

/**
 * Users by aiai number, loaded once from the server and kept in memory.
 */
public class UserLoader extends BaseProcessor {
    private static UserLoader instance;
    private final Map<String, Userinfo> users = new HashMap<>();
    /**
     * The aiai numbers whose request is still in flight.
     */
    private final Set<String> loading = new HashSet<>();

    private UserLoader(Context context) {
        super(context);
    }

    public static synchronized UserLoader getInstance() {
        if (instance == null) {
            instance = new UserLoader(GuimiApplication.getInstance());
        }
        return instance;
    }

    public synchronized boolean hasUser(String aiaiNum) {
        return users.containsKey(aiaiNum);
    }

    public synchronized Userinfo getUser(String aiaiNum) {
        return users.get(aiaiNum);
    }

    /**
     * Loads the user unless known or on the way; onLoaded runs (main thread) once it is known.
     */
    public synchronized void load(String aiaiNum, final Runnable onLoaded) {
        // add returns false when the id is already in flight. For example, load("A", r1) followed
        // by load("A", r2) before the reply sends one request, and r2 never runs.
        if (aiaiNum == null || users.containsKey(aiaiNum) || !loading.add(aiaiNum)) {
            return;
        }
        java.util.TreeMap<String, String> params = new java.util.TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        params.put("aiai_num", aiaiNum);
        final String key = aiaiNum;
        post(Define.apiBaseUrl + "api/v1/user/info", params, new NativeJsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject result = response.optJSONObject("result");
                synchronized (UserLoader.this) {
                    // The mark is cleared before the result is checked, so a bad reply does not
                    // block a later retry.
                    loading.remove(key);
                    if (response.optInt("ret", -1) == 0 && result != null && result.optJSONObject("user") != null) {
                        users.put(key, Userinfo.parse(result.optJSONObject("user")));
                    }
                }
                // hasUser takes the lock again, but the callback itself runs after the lock is
                // released.
                if (onLoaded != null && hasUser(key)) {
                    onLoaded.run();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                synchronized (UserLoader.this) {
                    // Failure only clears the mark. onLoaded does not run, and no user is stored.
                    loading.remove(key);
                }
            }
        });
    }
}
