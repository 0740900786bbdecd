/*
 * Keeps one Retrofit client built against Define.apiBaseUrl, with 15-second connect and read
 * timeouts, Gson conversion and RxJava call adapters. getInstance compares the cached base URL
 * with the current Define.apiBaseUrl on every call and builds a new client when they differ, so a
 * changed base URL takes effect on the next getInstance call.
 */
package com.lanririo.guimi.net;

import com.lanririo.guimi.Define;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app's server, made again when Define.apiBaseUrl has moved.
 */
public class RetrofitFactory {
    private static RetrofitFactory instance;

    private final Retrofit mRetrofit;
    private final String baseUrl;

    private RetrofitFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitFactory getInstance() {
        // The method is synchronized, so two threads can't each build a client at once. A caller
        // still holding an older instance keeps that instance's base URL, because mRetrofit is
        // final.
        if (instance == null || !instance.baseUrl.equals(Define.apiBaseUrl)) {
            instance = new RetrofitFactory(Define.apiBaseUrl);
        }
        return instance;
    }

    public Retrofit getmRetrofit() {
        return mRetrofit;
    }
}
