/*
 * Shows the device-control web page inside a WebView and links the page with DeviceControlPresent
 * in both directions. Page links that start with the app's custom scheme are intercepted, their
 * query string is split into key/value pairs, and the "action", "playstrength" or "playtype" value
 * picks a presenter call. The presenter calls back through the IDeviceControlView methods, and
 * track details go back to the page as javascript calls. The musicInfoSent flag makes sure track
 * info is pushed once per page load. onActivityCreated needs an arguments bundle holding "url",
 * and it builds the presenter before the page loads.
 */
package com.lanririo.guimi.ui.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.control.DeviceControlPresent;
import com.lanririo.guimi.control.IDeviceControlView;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.LocalSongActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceControlFragment extends BaseFragment implements View.OnKeyListener, IDeviceControlView {
    /**
     * Assigned in onCreateView, so it is null until the view is inflated. Every WebView call below
     * relies on that.
     */
    WebView webView;

    WebSettings webSettings;

    /**
     * System user agent taken before any suffix is added. resetWebAgent builds on this base, so
     * suffixes replace each other instead of piling up.
     */
    String defaultUserAgent;

    /**
     * URL of the page now shown. loadNewUrl compares against it to choose between switching pages
     * and reloading.
     */
    String url;
    /**
     * Static, so it is shared by every instance and outlives the fragment. Once setToast has run
     * its branch, the not-connected prompt stays off for the rest of the process.
     */
    public static boolean dialogShown = false;

    /**
     * Grows by one on each page switch, giving agents "-aifuns-Agent-1", "-aifuns-Agent-2" and so
     * on.
     */
    int agentCount = 0;

    /**
     * Set when track info has gone to the page. It is cleared on page finish and on a same-URL
     * reload so the next setMusicInfo() call sends again.
     */
    private boolean musicInfoSent = false;

    /**
     * Holds the receiver passed in through registerReceiver so that onDestroyView can unregister
     * it.
     */
    BroadcastReceiver stopLoveSelfReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_device_control, container, false);
        webView = view.findViewById(R.id.fhdc_web_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before initView loads the page, because intercepted page links
        // dispatch straight to it.
        presenter = new DeviceControlPresent(this);
        // getArguments() must be non-null and should hold "url". A fragment built without
        // arguments throws here.
        url = getArguments().getString("url");
        initView();
        presenter.start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when registerReceiver was never called. Unregistering only in that case avoids
        // passing null to the activity.
        if (null != stopLoveSelfReceiver) {
            this.getActivity().unregisterReceiver(stopLoveSelfReceiver);
        }
    }

    /**
     * Sends the current track to the page at most once until musicInfoSent is cleared. It does
     * nothing when the player engine or current entry is missing, and the progress it sends is
     * always 0.
     */
    void setMusicInfo() {
        if (!musicInfoSent && null != PlayerService.playerEngine) {
            PlaylistEntry musicInfo = PlayerService.playerEngine.getCurrentEntry();
            if (null != musicInfo) {
                musicInfoSent = true;
                // Track duration is in milliseconds and the page wants seconds, so 215000 becomes
                // 215. The play state is sent as 1 while playing and 0 otherwise.
                int duration = musicInfo.getTrack().getDuration() / 1000;
                setMusicInitInfo(musicInfo.getTrack().getName(), musicInfo.getArtist().getName(), 0, duration, !PlayerService.isPlaying ? 0 : 1);
            }
        }
    }

    private void initView() {
        webSettings = webView.getSettings();
        // 获取到系统默认的useragent
        defaultUserAgent = webSettings.getUserAgentString();
        // 设置为自定义的useragent
        webSettings.setUserAgentString(defaultUserAgent + "-aifuns-Agent");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);
        // Caching is switched off so every load fetches the page afresh.
        webSettings.setAppCacheEnabled(false);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                resolutionProtocol(view, url);
                // Returning true stops the WebView from following any link itself. Links without
                // the custom scheme are then simply dropped by resolutionProtocol.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cleared first so that each finished load, including reloads of the same URL,
                // pushes the current track again.
                musicInfoSent = false;
                setMusicInfo();
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setOnKeyListener(this);
        // File downloads are not handled in the WebView. The URL goes to an ACTION_VIEW intent,
        // and NEW_TASK lets it start from this context.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        webView.setOnKeyListener(this);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so the default handling still runs.
        return false;
    }

    /**
     * Each call bumps agentCount and sets a user agent unlike the last one. For example, the third
     * call yields defaultUserAgent + "-aifuns-Agent-3".
     */
    final void resetWebAgent() {
        agentCount++;
        webSettings.setUserAgentString(defaultUserAgent + "-aifuns-Agent-" + agentCount);
    }

    /**
     * A new url blanks the page and changes the user agent first, then loads 500 ms later; the
     * same url loads again and resends the track.
     */
    public void loadNewUrl(final String newUrl) {
        if (!newUrl.equals(url)) {
            url = newUrl;
            // Posted before the delayed load, so the page is blanked and the agent changed before
            // the new URL loads with the new agent.
            webView.post(() -> { webView.loadUrl("about:blank"); resetWebAgent(); });
            webView.postDelayed(() -> webView.loadUrl(newUrl), 500);
        } else {
            webView.post(() -> webView.loadUrl(newUrl));
            // The flag is cleared so that the following call pushes the current track at once,
            // even though the URL is unchanged.
            musicInfoSent = false;
            setMusicInfo();
        }
    }

    DeviceControlPresent presenter;

    void resolutionProtocol(WebView view, String url) {
        if (null == this.getActivity() || this.getActivity().isDestroyed()) {
            return;
        }
        LogUtils.debug("sss", "DeviceControlFragment resolutionProtocol url=" + url);
        Map<String, String> queryMap = new HashMap<>();
        boolean available = false;
        String protocol = "xiaoaiai://device-control";
        // Only links with this exact prefix go any further. Empty or other URLs fall through and
        // do nothing.
        if (!TextUtils.isEmpty(url) && url.startsWith(protocol)) {
            available = true;
        }
        if (available) {
            if (url.contains("?")) {
                int begin = url.indexOf("?");
                String queryParam = url.substring(begin + 1);
                // Values are not URL-decoded. A field with no "=" maps to "". In "a=b=c" only "b"
                // is kept. For a repeated key, the later value wins.
                String fields[] = queryParam.split("&");
                for (String field : fields) {
                    String pairs[] = field.split("=");
                    queryMap.put(pairs[0], pairs.length > 1 ? pairs[1] : "");
                }
            } else {
                // A scheme link with no query string carries no command, so it is dropped.
                LogUtils.debug("sss", "resolutionProtocol url非法");
                return;
            }
            // An "action" value selects a command. Without one, the link is read as a mode setting
            // instead.
            if (!TextUtils.isEmpty(queryMap.get("action"))) {
                try {
                    switch (queryMap.get("action")) {
                        case "1":
                            //启动模拟模式
                            presenter.playAudioMode();
                            break;
                        case "7":
                            //戒指震动
                            int strength = Integer.parseInt(queryMap.get("commandvalue"));
                            presenter.startVibration(strength);
                            break;
                        case "0":
                            //停止模拟模式
                            presenter.stopMode();
                            break;
                        case "2":
                            //暂停播放
                            presenter.pauseMusic();
                            break;
                        case "3":
                            //播放上一首
                            presenter.playPrevious();
                            break;
                        case "4":
                            //播放下一首
                            presenter.playNext();
                            break;
                        case "6":
                            onGoToMusicListPage();
                            break;
                        case "5":
                            //拖动进度条
                            double progress = Double.parseDouble(queryMap.get("progress"));
                            presenter.seekTo((int) progress);
                            break;
                        case "8":
                            //传感器启动
                            int command = 0;
                            if (null != queryMap.get("sensestatus")) {
                                command = Integer.parseInt(queryMap.get("sensestatus"));
                            }
                            presenter.startSensor(command);
                            break;
                        default:
                            break;
                    }
                } catch (NumberFormatException | NullPointerException e) {
                    // A missing or non-numeric value is logged and the link ignored.
                    e.printStackTrace();
                }
            } else {
                try {
                    // If both keys are present, only "playstrength" is used. Nulls cannot reach
                    // parseInt because isEmpty checks each value first.
                    if (!TextUtils.isEmpty(queryMap.get("playstrength"))) {
                        int playStrength = Integer.parseInt(queryMap.get("playstrength"));
                        presenter.setVisualizerMode(playStrength);
                    } else if (!TextUtils.isEmpty(queryMap.get("playtype"))) {
                        int playType = Integer.parseInt(queryMap.get("playtype"));
                        presenter.setPlaybackMode(playType);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by permission name, not by request code. For storage, local music is
        // loaded whether access was granted or not, and a toast is added only on denial.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                presenter.loadLocalMusic();
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.player_allow_open_store_permissions));
                }
            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.player_allow_to_open_tape));
                }
            }
        }
    }

    @Override
    public void showToast(String info) {
        ToastUtil.show(getContext(), info);
    }

    @Override
    public void requestPerimissionToReadLocalFile() {
        // The codes 258 and 259 are not read back, because onRequestPermissionsResult goes by
        // permission name.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 258);
    }

    @Override
    public void requestPerimissionAudio() {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 259);
    }

    @Override
    public boolean hasPerimission(String permit) {
        // Reports false once the fragment is detached, without asking the system.
        return !this.isDetached() && ActivityCompat.checkSelfPermission(getActivity(), permit) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void setToast() {


        // Runs only while the local controller is disconnected and no prompt has been handled yet.
        // realBind 1 offers device scanning, and realBind 0 offers the shop. Any other value shows
        // nothing, but it still sets dialogShown.
        if (!BluetoothContext.getInstance().getLocalController().isConnected() && !dialogShown) {
            if (AccountHandler.getInstance().getLoginUser().getRealBind() == 1) {//弹出设备未连接转设备扫描
                final ComDialog dialog = new ComDialog(getActivity(), "设备未连接", "您的设备未连接，无法真正体验设备的精髓哦，是否连接设备", 0, "取消", "连接", true);
                dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DeviceScanActivity.class);
                        getActivity().startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (AccountHandler.getInstance().getLoginUser().getRealBind() == 0) {//弹出未绑定设备转商城
                final ComDialog dialog = new ComDialog(getActivity(), "无设备", "您还未连接过设备，是否想要拥有自己的设备呢？", 0, "我再看看", "立马拥有", true);
                dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                        dialog.dismiss();
                        // Turning down the shop leads to a second offer: the simulated-control
                        // screen.
                        final ComDialog dialog1 = new ComDialog(getActivity(), "模拟体验", "是否进入模拟体验尝试一下？", 0, "取消", "体验", true);
                        dialog1.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onConfirmClick() {
                                Intent intent = new Intent(getActivity(), ControlSimulationActivity.class);
                                getActivity().startActivity(intent);
                                dialog1.dismiss();
                            }
                        });
                        dialog1.show();
                    }

                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent(getActivity(), ShopActivity.class);
                        getActivity().startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            dialogShown = true;
        }

    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Only the latest receiver is kept. A second call replaces this reference, so
        // onDestroyView unregisters only that one.
        stopLoveSelfReceiver = receiver;
        this.getActivity().registerReceiver(stopLoveSelfReceiver, intentFilter);
    }

    /**
     * 跳转到音乐列表界面
     */
    public void onGoToMusicListPage() {
        // Opens the local song list. Page action "6" routes here.
        Intent intent = new Intent();
        intent.setClass(getActivity(), LocalSongActivity.class);
        getActivity().startActivity(intent);
    }

    static public boolean enabled = true;

    /**
     * Name of the last track sent to the page by either setMusicInitInfo or setMusicInfo.
     */
    static public String currentMusicName = "";
    /**
     * 调用javascript方法初始化h5音乐播放器的信息
     * @param musicName 音乐名称
     * @param authorName 作者名
     * @param currentProgress 当前播放进度
     * @param totalLength 总长度（单位秒）
     * @param isPlaying 播放状态  0暂停 1播放
     */
    @Override
    public void setMusicInitInfo(final String musicName, final String authorName, final int currentProgress, final int totalLength, final int isPlaying) {
        currentMusicName = musicName;
        // Builds a call such as javascript:setMusicInitInfo('Song','Artist',0,215,1), with text
        // quoted in single quotes and numbers left bare.
        String method = "javascript:setMusicInitInfo('" + escapeJs(musicName) + "','" + escapeJs(authorName) + "'," + currentProgress + "," + totalLength + "," + isPlaying + ")";
        transferH5Method(method);
    }

    @Override
    public void setMusicInfo(final String musicName, final String authorName, final int currentProgress, final int totalLength, final int isPlaying) {
        currentMusicName = musicName;
        String method = "javascript:setMusicInfo('" + escapeJs(musicName) + "','" + escapeJs(authorName) + "'," + currentProgress + "," + totalLength + "," + isPlaying + ")";
        transferH5Method(method);
    }

    // 转义文本，用于单引号包裹的javascript字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    String newUrl = "new_url";

    int lastProgress = 0, lastDuration = 0;

    @Override
    public void setMusicCurrentProgress(int currentLength, int totalLength) {
        if (currentLength == lastProgress && totalLength != lastDuration) {
        }
    }

    @Override
    public void setMusicTrackStatus(int state, int currentLength) {

    }

    @Override
    public void setMusicStop() {
        // Tells the page about the stop by calling audioState() with no arguments.
        String method = "javascript:audioState()";
        transferH5Method(method);
    }

    @Override
    public void requestWebViewFocus() {
        webView.requestFocus();
    }


    /**
     * Every call into the page goes through here. evaluateJavascript, used from KITKAT on, returns
     * a result, and that result is only logged. Older versions run the javascript: URL through
     * loadUrl.
     */
    void transferH5Method(final String method) {
        LogUtils.debug("sss", "DeviceControlFragment javascript:" + method);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(method, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("sss", "receive value:" + value);
                }
            });
        } else {
            webView.loadUrl(method);
        }
    }
}
