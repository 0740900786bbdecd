/*
 * Adapts the Sonic SDK runtime to this app by answering its questions with fixed values and
 * platform services. The user agent and account are constant strings, the network is always
 * reported valid, every URL counts as a Sonic URL, and no direct host address is given. Cookies go
 * through the platform CookieManager, SDK log levels map onto android.util.Log, and intercepted
 * resources are wrapped in the smtt WebResourceResponse type. Toasts and error notifications are
 * accepted and ignored, and each delayed task gets a thread of its own.
 */
package com.lanririo.guimi.ui.sonic;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public String getUserAgent() {
        return "example-Agent";
    }

    @Override
    public String getCurrentUserAccount() {
        return "example-sonic-master";
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // With an empty url or a null or empty list, nothing touches the cookie store and false is
        // returned; otherwise each string in the list is set on its own for that url, and true is
        // returned.
        if(!TextUtils.isEmpty(url) && cookies != null && cookies.size() > 0){
            CookieManager cookieManager = CookieManager.getInstance();
            for(String cookie : cookies){
                cookieManager.setCookie(url, cookie);
            }

            return true;
        }
        return false;
    }

    @Override
    public void log(String tag, int level, String message) {
        // Only INFO and ERROR keep their own level; every other level, including WARN and VERBOSE,
        // is written at debug level.
        switch (level) {
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
        }
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {

    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {

        WebResourceResponse response = new WebResourceResponse(mimeType, encoding, data);
        // Headers are attached only on API 21 and above; on older devices the headers map is
        // dropped and only type, encoding and stream are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setResponseHeaders(headers);
        }
        return response;
    }

    @Override
    public boolean isSonicUrl(String url) {
        // Answering true for every url means the SDK treats any page it is given as one it may
        // handle.
        return true;
    }

    @Override
    public String getHostDirectAddress(String host) {
        // No direct address is supplied for any host.
        return null;
    }

    /**
     * Task execute in its own thread, after the delay.
     *
     * @param task
     * @param delayMills
     */
    @Override
    public void postTaskToThread(Runnable task, long delayMills) {
        // Each call starts a new thread and sleeps on it, so the caller is never blocked; a delay
        // of 0 runs the task at once on that thread.
        new Thread(() -> {
            SystemClock.sleep(delayMills);
            task.run();
        }, "SonicThread").start();
    }

    @Override
    public File getSonicCacheDir() {
        return super.getSonicCacheDir();
    }
}
