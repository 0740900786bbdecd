package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.lanririo.guimi.Define;

import java.util.TreeMap;

/**
 * The app's config from the server: switches, pages, intervals and the newest version.
 */
public class ConfigProcessor extends BaseProcessor {

    public ConfigProcessor(Context context) {
        super(context);
    }

    public void getConfig(ResponseHandlerInterface handler) {
        post(Define.configUrl, new TreeMap<String, String>(), handler);
    }
}
