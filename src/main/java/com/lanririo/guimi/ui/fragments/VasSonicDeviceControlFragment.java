package com.lanririo.guimi.ui.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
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
import com.lanririo.guimi.ui.sonic.SonicRuntimeImpl;
import com.lanririo.guimi.ui.sonic.SonicSessionClientImpl;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.ToastUtil;

import java.util.HashMap;

public class VasSonicDeviceControlFragment extends BaseFragment implements View.OnKeyListener, IDeviceControlView{



    /**
     * Static, so once setToast has run its dialog logic, no later instance of this fragment shows
     * the dialog again for the life of the process.
     */
    public static boolean connectDialogShown = false;
    public static boolean initialized = true;
    /**
     * Holds the track name most recently pushed to the page by setMusicInitInfo or setMusicInfo.
     */
    public static String currentTitle = "";
    /**
     * The receiver the presenter registered through registerReceiver, kept so onDestroyView can
     * unregister it from the activity.
     */
    BroadcastReceiver receiver;
    WebView webView;
    WebSettings webSettings;
    DeviceControlPresent devicePresenter;
    /**
     * Starts as the "url" argument and is replaced by loadNewUrl when a different address arrives;
     * the Sonic session is created for this value.
     */
    String url;
    int state = 0;

    /**
     * Null when session creation failed or after onDestroyView; each use checks for null first.
     */
    private SonicSession sonicSession;
    /**
     * Non-null only when a session was created; loadUrl uses it to choose between Sonic loading
     * and a plain webView.loadUrl.
     */
    SonicSessionClientImpl sonicClient = null;

    /**
     * Limits setMusicInfo() to one push of the current track per page load; it is reset to false
     * before each deliberate resend.
     */
    private boolean musicInfoSent = false;
    String newUrlTag = "new_url";

    /**
     * Stores the url in the arguments bundle so it survives fragment recreation; onActivityCreated
     * reads it back.
     */
    public static VasSonicDeviceControlFragment newInstance(String url) {
        VasSonicDeviceControlFragment fragment = new VasSonicDeviceControlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the engine singleton once per process with a default config, then creates a session
     * for url. Must run after url is set and before initView, because loadUrl decides its mode
     * from sonicClient.
     */
    private void intSonic(){
        // When getting the instance is not yet allowed, no engine exists, so one is created here
        // from the application context.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicRuntimeImpl sonicRuntime = new SonicRuntimeImpl(getActivity().getApplicationContext());
            SonicConfig.Builder configBuilder = new SonicConfig.Builder();
            SonicEngine.createInstance(sonicRuntime, configBuilder.build());
        }
        SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
        builder.setSupportLocalServer(true);
        sonicSession = SonicEngine.getInstance().createSession(url, builder.build());
        if (null != sonicSession) {
            sonicClient = new SonicSessionClientImpl();
            // On success the client is bound now; loadUrl later attaches the web view to it and
            // signals readiness.
            sonicSession.bindClient(sonicClient);
        } else {
            LogUtils.log("VasSonicDeviceControlFragment", "create sonic session fail!");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sonic_h5_device_control,container,false);
        webView = rootView.findViewById(R.id.fhdc_web_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created before initView so that link handling and page callbacks find
        // it ready; start() runs only after the page load has begun.
        devicePresenter = new DeviceControlPresent(this);
        // getArguments() is null unless the fragment came from newInstance, so this line needs
        // that factory.
        url = getArguments().getString("url");
        intSonic();
        initView();
        devicePresenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The session is destroyed and nulled, so the web view callbacks that check sonicSession
        // stop using it.
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }
        if (receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    void setMusicInfo(){
        // If there is no engine or no current entry, the flag stays false, so a later call can
        // still send the track.
        if (!musicInfoSent&&PlayerService.playerEngine!=null) {
            final PlaylistEntry entry = PlayerService.playerEngine.getCurrentEntry();
            if (entry != null) {
                musicInfoSent = true;
                // The track duration is divided by 1000, so 215000 becomes 215. Position is sent
                // as 0, and play state as 1 when PlayerService.isPlaying is set, otherwise 0.
                int duration = entry.getTrack().getDuration() / 1000;
                setMusicInitInfo(entry.getTrack().getName(), entry.getArtist().getName(), 0, duration, PlayerService.isPlaying?1:0);
            }
        }
    }

    private void initWebSetting(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Removes the "searchBoxJavaBridge_" object from what the page's JavaScript can reach.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setAppCacheEnabled(true);//开启 Application Caches
        // Password and form data are not stored by the web view.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);//图片适应
        webSettings.setLoadWithOverviewMode(true);//图片适应
    }

    private void initView() {
        webSettings = webView.getSettings();
        initWebSetting(webSettings);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                resolutionProtocol(view,url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Tells the session the page finished. Then the flag is reset so every completed
                // load, including a reload, receives the current track.
                if (null != sonicSession) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
                musicInfoSent = false;
                setMusicInfo();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the string version, so both entry points
                // go through the session.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the web view fetch the resource itself; with a session, its
                // result is cast to the web view's response type.
                return null != sonicSession ? (WebResourceResponse) sonicSession.getSessionClient().requestResource(url) : null;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }
        });
        webView.setOnKeyListener(this);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {

                // Downloads are handed to whatever external app handles ACTION_VIEW for the url.
                // NEW_TASK is set on the intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        webView.setOnKeyListener(this);
        loadUrl();
    }

    private void loadUrl() {
        // In Sonic mode, bindWebView followed by clientReady lets the session drive the load into
        // the view; without a session the url is loaded directly.
        if (sonicClient != null) {
            sonicClient.bindWebView(webView);
            sonicClient.clientReady();
        } else { // default mode
            webView.loadUrl(url);
        }
    }

    public void loadNewUrl(final String newUrl){
        LogUtils.log("VasSonicDeviceControlFragment","new url:"+newUrl);
        // A different url is stored and loaded 500 ms later through the view's message queue. The
        // same url instead refreshes the session, reloads the view and resends the track info.
        if (!newUrl.equals(url)){
            LogUtils.log(newUrlTag,newUrl);
            url = newUrl;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(newUrl);
                }
            },500);
        }else{
            if (sonicSession!=null)
                sonicSession.refresh();
            webView.reload();
            // Sends the track at once. onPageFinished resets the flag and sends it again when the
            // reload completes.
            reloadUrl();
        }
    }

    private void reloadUrl(){
        musicInfoSent = false;
        setMusicInfo();
    }

    /**
     * 解析开头为xiaoaiai的动作
     */
    void resolutionProtocol(WebView view,String url){
        if(getActivity()!=null&&!getActivity().isDestroyed()) {
            LogUtils.log("sss", "VasSonicDeviceControlFragment resolutionProtocol url="+url);
            HashMap<String, String> param = new HashMap<>();
            if (!TextUtils.isEmpty(url) && url.startsWith("xiaoaiai://device-control")) {
                if (url.contains("?")) {
                    String params = url.substring(url.indexOf("?") + 1);
                    String[] paramas = params.split("&");
                    for (String str : paramas) {
                        String[] values = str.split("=");
                        // A key repeated in the query keeps its last value, a pair without "="
                        // maps to "", and text after a second "=" is dropped.
                        param.put(values[0], values.length > 1 ? values[1] : "");
                    }

                    // With an action the link becomes a single command; without one, playstrength
                    // or playtype is applied instead.
                    if (!TextUtils.isEmpty(param.get("action"))) {

                        try {
                            switch (param.get("action")) {
                                case "0":
                                    //关灯,关音乐
                                    devicePresenter.stopMode();
                                    break;
                                case "1":
                                    //音乐律动
                                    devicePresenter.playAudioMode();
                                    break;
                                case "2":
                                    //暂停音乐
                                    devicePresenter.pauseMusic();
                                    break;
                                case "3":
                                    //上一首
                                    devicePresenter.playPrevious();
                                    break;
                                case "4":
                                    //下一首
                                    devicePresenter.playNext();
                                    break;
                                case "5":
                                    // The cast truncates toward zero, so 42.7 becomes 42. A
                                    // missing progress makes parseDouble throw
                                    // NullPointerException, which the catch below handles.
                                    int progress = (int) Double.parseDouble(param.get("progress"));
                                    //拖动进度条
                                    devicePresenter.seekTo(progress);
                                    break;
                                case "6":
                                    //跳转至歌曲列表
                                    onGoToMusicListPage();
                                    break;
                                case "7":
                                    // A missing or non-numeric commandvalue throws
                                    // NumberFormatException, which is caught below.
                                    devicePresenter.startVibration(Integer.parseInt(param.get("commandvalue")));
                                    break;
                                case "8":
                                    // A link without sensestatus starts the sensor with status 0.
                                    int sensorStatus = 0;
                                    if (param.get("sensestatus") != null) {
                                        sensorStatus = Integer.parseInt(param.get("sensestatus"));
                                    }
                                    devicePresenter.startSensor(sensorStatus);
                                    break;
                                // Unknown action values do nothing.
                                default:
                            }
                        } catch (NumberFormatException | NullPointerException e) {
                            // A missing or non-numeric value is logged and the link ignored.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // playstrength takes precedence: when both keys are present, only the
                            // visualizer mode is set.
                            if (!TextUtils.isEmpty(param.get("playstrength"))) {
                                devicePresenter.setVisualizerMode(Integer.parseInt(param.get("playstrength")));
                            } else if (!TextUtils.isEmpty(param.get("playtype"))) {
                                devicePresenter.setPlaybackMode(Integer.parseInt(param.get("playtype")));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtils.log("sss", "resolutionProtocol url非法");
                }
            }
        }
    }


    /**
     * 不拦截按键事件
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key, including back, to the web view's normal handling.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by permission name, not by request code. loadLocalMusic runs whether
        // storage was granted or denied; a denial also shows a toast.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                devicePresenter.loadLocalMusic();
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.player_allow_open_store_permissions));
                }
            } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.player_allow_to_open_tape));
                }
            }
        }
    }

    /**
     * 提示
     */
    @Override
    public void showToast(String resId) {
        ToastUtil.show(getContext(),resId);
    }

    @Override
    public void requestPerimissionToReadLocalFile() {
        // The request code is not checked when the result arrives; onRequestPermissionsResult goes
        // by the permission name.
        requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                258);
    }

    @Override
    public void requestPerimissionAudio() {
        requestPermissions(
                new String[]{Manifest.permission.RECORD_AUDIO},
                259);
    }

    @Override
    public boolean hasPerimission(String permission) {
        // Returns false once the fragment is detached, without querying the system.
        return !isDetached() && ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 与蓝牙连接
     */
    @Override
    public void setToast() {
        // Skipped when the controller is connected or the dialog flag is set. realBind 1 offers
        // DeviceScanActivity; realBind 0 offers ShopActivity. The flag is set afterwards even when
        // realBind is neither value and no dialog appeared.
        if (!BluetoothContext.getInstance().getLocalController().isConnected() && !connectDialogShown) {
            if (AccountHandler.getInstance().getLoginUser().getRealBind() == 1) {
                final  ComDialog connectDialog = new  ComDialog(getActivity(), "设备未连接", "您的设备未连接，无法真正体验设备的精髓哦，是否连接设备", 0,"取消","连接",true);
                connectDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DeviceScanActivity.class);
                        getActivity().startActivity(intent);
                        connectDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        connectDialog.dismiss();
                    }
                });
               connectDialog.show();
            } else if (AccountHandler.getInstance().getLoginUser().getRealBind() == 0) {
                final ComDialog isBoundDialog = new ComDialog(getActivity(), "无设备", "您还未连接过设备，是否想要拥有自己的设备呢？",0, "我再看看", "立马拥有" ,true);
                isBoundDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent(getActivity(), ShopActivity.class);
                        getActivity().startActivity(intent);
                        isBoundDialog.dismiss();
                    }
                    @Override
                    public void onCancelClick() {
                        isBoundDialog.dismiss();
                        // Declining the shop offer chains to a second dialog that offers
                        // ControlSimulationActivity.
                        final ComDialog experienceDialog = new ComDialog(getActivity(), "模拟体验", "是否进入模拟体验尝试一下？", 0,"取消","体验",true);
                        experienceDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onConfirmClick() {
                                Intent intent = new Intent(getActivity(), ControlSimulationActivity.class);
                                getActivity().startActivity(intent);
                                experienceDialog.dismiss();
                            }
                        });
                        experienceDialog.show();
                    }
                });
                isBoundDialog.show();
            }
            connectDialogShown = true;
        }
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // The receiver is stored before registration so onDestroyView can unregister the same
        // object from the activity.
        this.receiver = receiver;
        getActivity().registerReceiver(this.receiver, intentFilter);
    }

    public void onGoToMusicListPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LocalSongActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void setMusicInitInfo(String name, String artist, int position, int maxProgress, int playState) {
        currentTitle = name;
        // The strings are escaped into single-quoted JS literals and the numbers are inlined. For
        // example, name "Don't", artist "A", max 215 and playing give
        // setMusicInitInfo('Don\'t','A',0,215,1).
        transferH5Method("javascript:setMusicInitInfo('"+escapeJs(name)+"','"+escapeJs(artist)+"',"+position+","+ maxProgress +","+ playState +")");
    }

    /**
     * 向 H5 传递歌曲信息
     *
     * @param name           音乐名称
     * @param artist         歌手
     * @param position       当前进度
     * @param maxProgress    最大进度
     * @param playState      状态
     */
    @Override
    public void setMusicInfo(String name, String artist, int position, int maxProgress, int playState) {
        currentTitle = name;
        transferH5Method("javascript:setMusicInfo('"+escapeJs(name)+"','"+escapeJs(artist)+"',"+position+","+maxProgress+","+playState+")");
    }

    /**
     * 转义放入 JS 单引号字符串的文本
     */
    private static String escapeJs(String value) {
        // A null value becomes the text "null"; since callers wrap the result in quotes, the page
        // receives the string 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are escaped first; otherwise the backslashes added for quotes and line
        // breaks would be doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // 播放进度
    int lastProgress = 0, lastMaxProgress = 0;

    @Override
    public void setMusicCurrentProgress(int currentProcess, int maxProcess) {
        if (currentProcess == lastProgress && maxProcess != lastMaxProgress) {
        }
    }

    @Override
    public void setMusicTrackStatus(int state, int playstyle) {
    }

    /**
     * 停止播放
     */
    @Override
    public void setMusicStop() {
        // Calls the page's audioState() with no arguments when playback stops.
        transferH5Method("javascript:audioState()");
    }

    @Override
    public void requestWebViewFocus() {
        webView.requestFocus();
    }

    /**
     * H5 js调用方法
     */
    void transferH5Method(String method) {
        LogUtils.log("sss", "VasSonicDeviceControlFragment javascript:" + method);
        // From KitKat on, evaluateJavascript runs the script and the callback logs its result.
        // Older versions load the javascript: url instead, which runs the script without returning
        // a value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(method, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("sss", "receive value:" + s);
                }
            });
        } else {
            webView.loadUrl(method);
        }
    }


}
