/*
 * Screen that shows the toy control page in a web fragment, a grid of known device types and a
 * scrolling banner. The device types come from a JSON copy in preferences while it is under five
 * minutes old, and otherwise from the network. Connection state is read from BluetoothContext and
 * re-read through updateBlueState on every BLE connect or disconnect broadcast. When a device
 * connects, showDeviceList matches its short name against each type's code list, highlights that
 * grid cell, loads that type's page and slides the list away. The banner starts only once both its
 * config and the text width are known.
 */
package com.lanririo.guimi.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.BlutoothDeviceModelEvent;
import com.lanririo.guimi.media.MusicPacketCache;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.retrofit.api.XaaServiceApi;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.fragments.MakeLoveSelfNewFragment;
import com.lanririo.guimi.ui.fragments.VasSonicDeviceControlFragment;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.adapter.BluetoothDeviceGridAdapter;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.GridViewUtil;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.SingleMachineTimerUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.DeviceInfo;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;
import com.lanririo.guimi.vo.gson.ChainDevicePlayerConfigInfo;
import com.lanririo.guimi.vo.gson.DeviceListInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的玩具
 */

public class MyJoyActivity extends BaseActionBarActivity {
    /**
     * Only the starting page: showDeviceList replaces it through loadNewUrl with the matched
     * type's device_url.
     */
    String toyPageUrl = Define.WEB_BASE_URL + "love/#/my-toy?toyType=1";


    private LinearLayout topLayout;
    private TextView rollTextView;
    private LinearLayout deviceListLayout;
    private GridView deviceGrid;
    private ImageView connectStatusImage;
    private LinearLayout statusLayout;

    VasSonicDeviceControlFragment controlFragment;
    BlueDeviceDetailInfo connectedDeviceDetail;
    /**
     * Empty until the first connected state. A different name triggers a new detail request, while
     * an equal name only reshows the list and then hides it.
     */
    String lastDeviceName = "";
    BluetoothDeviceGridAdapter deviceAdapter;
    /**
     * Filled in place by getDeviceImage's subscriber. showDeviceList indexes it with the same
     * positions it passes to the adapter.
     */
    List<DeviceListInfo.ResultBean> deviceList = new ArrayList<>();
    /**
     * 顶部滚动字幕的初始translateX
     */
    int rollTextWidth;
    /**
     * 顶部滚动字幕动画
     */
    ObjectAnimator rollAnimator;
    /**
     * Null until getConfigInfo succeeds, and startTopAniamtor waits for it.
     */
    ChainDevicePlayerConfigInfo playerConfigInfo;
    XaaServiceApi serviceApi;
    /**
     * Kept so that onDestroy can unsubscribe the pending config request.
     */
    ChainProcess chainProcess;
    /**
     * 是否使用内存数据的延时，单位为分钟
     */
    static int memoryCacheMinutes = 5;
    /**
     * 内存中的本地数据
     */
    public List<DeviceListInfo.ResultBean> memoryDevices = new ArrayList<>();
    /**
     * 内存数据逝去时间
     */
    int memoryElapsedMinutes;
    /*****************UI************************/
    private XAADraweeView switchImage;
    private TextView simulationButton;
    /****************时间格式化*****************/
    private SimpleDateFormat timeFormat;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver bleReceiver;
    /**
     * Gets its click listener only once the banner has started, so until then it does nothing.
     */
    TextView detailTxt;

    /**
     * Order matters here: controlFragment, timeFormat and deviceAdapter must exist before
     * getDeviceImage and updateBlueState run, because those paths call loadNewUrl, format times
     * and touch the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        deviceListLayout = (LinearLayout) findViewById(R.id.ac_layout_device);
        deviceGrid = (GridView) deviceListLayout.findViewById(R.id.ld_gridview);
        connectStatusImage = (ImageView) deviceListLayout.findViewById(R.id.ld_img_connect_status);
        statusLayout = (LinearLayout) deviceListLayout.findViewById(R.id.ld_layout_status);
        switchImage = (XAADraweeView) findViewById(R.id.ac_img_switch);
        simulationButton = (TextView) findViewById(R.id.button);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        rollTextView = (TextView) findViewById(R.id.content_txt);
        detailTxt = (TextView) findViewById(R.id.detail_txt);

        simulationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyJoyActivity.this, ControlSimulationActivity.class);
                startActivity(intent);
            }
        });

        connectStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到连接设备界面
                startActivity(new Intent(MyJoyActivity.this, DeviceScanActivity.class));
            }
        });

        // The fragment opens on toyPageUrl, and showDeviceList later swaps in the matched device's
        // page.
        controlFragment = VasSonicDeviceControlFragment.newInstance(toyPageUrl);
        getSupportFragmentManager().beginTransaction().replace(R.id.comment_contain, controlFragment).commit();
        initTitleBar();

        SingleMachineTimerUtil.getInstance().startReconnect();
        intiTopView();
        getConfigInfo();

        //显示玩具信息，并且单击监听
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeviceList(false);
            }
        });

        // Has to be built before getDeviceImage, because getMemoryDevice parses and
        // memoryDeviceImage formats with it.
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // initAdapter must come first: updateBlueState's not-connected branch calls deviceAdapter
        // directly and would throw on a null adapter.
        initAdapter();
        getDeviceImage();
        registerBlueConnectListener();
        updateBlueState();
    }

    /**
     * Both failure callbacks are empty, so if this request fails the banner never starts and
     * detailTxt never becomes clickable.
     */
    private void getConfigInfo() {
        chainProcess = new ChainProcess();
        chainProcess.getChainConfigInfo(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<ChainDevicePlayerConfigInfo>(false, this) {
            @Override
            public void onFailed(String errorMsg) {
            }

            @Override
            public void onFailed(Throwable throwable) {

            }

            @Override
            public void onSuccess(ChainDevicePlayerConfigInfo info) {
                playerConfigInfo = info;
                // One of the two triggers for the banner; the layout listener is the other.
                startTopAniamtor();
            }
        });
    }

    /**
     * The listener is never removed and fires on every layout pass, so rollTextWidth follows the
     * view. The animator keeps the first non-zero width it saw once the config was present.
     */
    private void intiTopView() {
        rollTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rollTextWidth = rollTextView.getWidth();
                startTopAniamtor();
            }
        });
    }

    /**
     * Runs only once both the config and a non-zero width are known. It is called from the network
     * success and from every layout pass, so whichever arrives second starts the scroll; later
     * passes leave it running.
     */
    private synchronized void startTopAniamtor() {
        if(playerConfigInfo != null && rollTextWidth != 0 && rollAnimator == null) {
            rollTextView.setText(playerConfigInfo.getResult().getRoll_content());
            // Slides the text from one view width to the right of its position to one width to the
            // left. For a width of 300 it runs from 300 to -300 px.
            rollAnimator = ObjectAnimator.ofFloat(rollTextView, "translationX", new float[]{rollTextWidth, rollTextWidth * -1});
            // roll_time is a count of seconds held as a string. For example, "10" gives a duration
            // of 10000 ms for each pass.
            rollAnimator.setDuration(Integer.valueOf(playerConfigInfo.getResult().getRoll_time()) * 1000);
            // Repeats until onDestroy ends it.
            rollAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rollAnimator.setInterpolator(new LinearInterpolator());
            rollAnimator.start();

            detailTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), H5Activity.class);
                    intent.putExtra("title", playerConfigInfo.getResult().getRoll_detail_title());
                    intent.putExtra("to_url", playerConfigInfo.getResult().getRoll_detail_url());
                    view.getContext().startActivity(intent);
                }
            });
        }
    }





    /**
     * The right-hand text and the right-hand icon share one slot, and updateBlueState decides
     * which one is visible.
     */
    void initTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(getString(R.string.my_toy_setting));
        getTitleBar().getRightText().setText("玩具体验");
        getTitleBar().getRightButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightText().setVisibility(View.VISIBLE);
        getTitleBar().getRightIcon().setVisibility(View.GONE);

        getTitleBar().getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyJoyActivity.this, ControlSimulationActivity.class);
                startActivity(intent);
            }
        });

        getTitleBar().getRightIcon().setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // The icon is visible only while connected, so it normally disconnects. Otherwise
                // it opens the scan screen.
                if(BluetoothContext.getInstance().getLocalController().isConnected()) {
                    BluetoothContext.getInstance().disconnect();
                    // Refreshes the view at once instead of waiting for the disconnect broadcast.
                    updateBlueState();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyJoyActivity.this, DeviceScanActivity.class);
                    startActivity(intent);    //跳转到连接设备界面

                }

            }
        });
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any state other than connected, including connecting, reopens the list. switchImage's
        // click calls showDeviceList(false), and with no connection that only makes the list
        // visible.
        if(BluetoothContext.getInstance().getLocalController().getDeviceInfo().getConnectState() != DeviceInfo.STATE_CONNECTED) {
            // 未连接时延时弹出设备列表
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchImage.performClick();
                }
            }, 50);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Both actions go to one receiver, and each of them simply reruns updateBlueState.
     */
    private void registerBlueConnectListener() {
        bleReceiver = new BleConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.action.BLE_CONNECT");
        filter.addAction("com.lanririo.guimi.action.BLE_DISCONNECT");
        registerReceiver(bleReceiver, filter);
    }

    /**
     * 更新蓝牙连接的状态
     */
    void updateBlueState() {

        // The first chain sets the icons and the login user's status: 3 when connected, 2 when
        // disconnected, with no change while connecting. Only the disconnect case stops the mining
        // timer.
        DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
        if (deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTED) {
            connectStatusImage.setImageResource(R.drawable.ic_device_connected);
            getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
            getTitleBar().getRightText().setVisibility(View.GONE);
            getTitleBar().getRightIcon().setImageResource(R.drawable.ic_state_on_selector);
            AccountHandler.getInstance().getLoginUser().setUserStatus(3);

        } else if (deviceInfo.getConnectState() == DeviceInfo.STATE_DISCONNECTED) {
            connectStatusImage.setImageResource(R.drawable.ic_device_unconnected);
            getTitleBar().getRightIcon().setVisibility(View.GONE);
            getTitleBar().getRightText().setVisibility(View.VISIBLE);
            AccountHandler.getInstance().getLoginUser().setUserStatus(2);
            getTitleBar().getRightIcon().setImageResource(R.drawable.ic_state_off_selector);
            SingleMachineTimerUtil.getInstance().stopMining();
        } else if (deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTING) {
            connectStatusImage.setImageResource(R.drawable.ic_device_unconnected);
            getTitleBar().getRightIcon().setVisibility(View.GONE);
            getTitleBar().getRightText().setVisibility(View.VISIBLE);
            getTitleBar().getRightIcon().setImageResource(R.drawable.ic_state_ing_selector);
        }
        if (deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTED) {
            // A new name hides the status row and requests the detail. initNetApi shows the
            // dialog, and DeviceDetailSubscriber dismisses it when the request ends. The list is
            // matched right away against the current deviceList.
            if (!lastDeviceName.equals(deviceInfo.getName())) {
                statusLayout.setVisibility(View.GONE);
                DeviceDetailSubscriber detailSubscriber = new DeviceDetailSubscriber();
                detailSubscriber.activity = this;
                initNetApi();
                // The name is trimmed for the request, but lastDeviceName stores it untrimmed.
                serviceApi.getDeviceDetailInfo(deviceInfo.getName().trim(), detailSubscriber);
                showDeviceList(true);
            } else {
                showDeviceList(true);
                if (deviceListLayout.getVisibility() == View.VISIBLE) {
                    hideDeviceList();
                }
            }
            lastDeviceName = deviceInfo.getName();

        } else {
            // -1 means no connected cell, so initAdapter's listener treats every click as a device
            // that is not connected. The connecting state also ends up here.
            deviceAdapter.setConnectedPos(-1);
            deviceAdapter.setConnectedPos(-1);
            deviceAdapter.notifyDataSetChanged();
            statusLayout.setVisibility(View.VISIBLE);
            showDeviceList(false);
        }

    }
    //网络相关
    //******************************************

    /***
     * 撸管网络API初始化。
     */
    private void initNetApi() {
        // Created lazily, but every call shows requestDialog, so each caller's result path must
        // dismiss it.
        if (serviceApi == null)
            serviceApi = new XaaServiceApi();
        requestDialog.show();

    }

    /***
     * 撸管网络API初始化，并返回一个Observable发射器。
     *
     * @return 基于Rxjava的Observable对象<List<DeviceListInfo.ResultBean>>
     */
    private Observable<List<DeviceListInfo.ResultBean>> initNetApiForRx() {
        // Each fresh response is saved to preferences before its list is emitted, which also
        // resets the cache age.
        initNetApi();
        return serviceApi.getAllDeviceList().flatMap(deviceListInfo -> {
            memoryDeviceImage(deviceListInfo);
            return Observable.just(deviceListInfo.getResult());
        });
    }

    /***
     * 销毁撸管网络API服务，请在Activity的OnDestory回调中调用。
     */
    private void destroyNetApi() {
        // Called only from onDestroy.
        if (serviceApi != null)
            serviceApi.onDestroy();
    }

    /***
     * 预加载各个模式的网络图片
     *
     * @param deviceDetailInfo 设备详细信息（图片url由此返回）
     */
    void preLoadNetImage(BlueDeviceDetailInfo deviceDetailInfo) {
        // Collects the selected image of every single mode. An empty list skips the prefetch.
        List<String> imgUrls = new ArrayList<>();
        for (BlueDeviceDetailInfo.ResultBean.SingleModeBean item :
                deviceDetailInfo.getResult().getSingle_mode()) {
            imgUrls.add(item.getSelected_image());//将所有的图片url保存在imgUrls的链表中
        }
        if (imgUrls.size() != 0)
            FrescoUtils.prefetchImages(imgUrls);//将所有的图片数据缓存到本地图介质
    }
    //***********************************************

    @Override
    protected void onDestroy() {
        // Tears down in this order: the timer listeners, the banner, the config request, the
        // network API, any running playback or device output, and finally the receiver.
        super.onDestroy();
        SingleMachineTimerUtil.getInstance().unregisterListeners();
        if (rollAnimator != null && rollAnimator.isRunning()) {
            rollAnimator.end();
        }

        if (chainProcess != null) {
            chainProcess.unSubscriber();
        }

        destroyNetApi();
        stopControlDevice();
        if(bleReceiver != null) {
            unregisterReceiver(bleReceiver);//取消注册广播接收器
        }
    }

    void stopControlDevice() {
        // While music is playing, the service is asked to pause and the queued packets are
        // dropped. Otherwise a stop packet is sent straight to the device and the play mode and
        // status are reset.
        if (PlayerService.isPlaying) {
            Intent intent = new Intent(GuimiApplication.getInstance(), PlayerService.class);
            intent.setAction("com.lanririo.guimi.PlayerService.PAUSE");
            GuimiApplication.getInstance().startService(intent);
            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused(true);
        } else {
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            MakeLoveSelfNewFragment.currentPlayMode = null;
            SingleMachineTimerUtil.getInstance().updatePlayStatus(SingleMachineTimerUtil.Status.stopPlay);
        }
    }



    int[] normalIcons = {R.drawable.ic_device_td_normal, R.drawable.ic_device_zdb_normal, R.drawable.ic_device_fjb1_normal,
            R.drawable.ic_device_xsp_normal,
            R.drawable.ic_device_fjb2_normal, R.drawable.ic_device_fjb3_normal};

    int[] connectedIcons = {R.drawable.ic_device_td_connected, R.drawable.ic_device_zdb_connected,
            R.drawable.ic_device_fjb1_connected,
            R.drawable.ic_device_xsp_connected, R.drawable.ic_device_fjb2_connected,
            R.drawable.ic_device_fjb3_connected};

    private void initAdapter() {
        deviceAdapter = new BluetoothDeviceGridAdapter(this, deviceList);
        // Tapping the connected cell closes the list. Any other cell, or any cell when
        // connectedPos is -1, shows the not-connected dialog.
        deviceAdapter.setOnItemClickListener((clickedPos, connectedPos) -> {
            if (connectedPos != -1 && connectedPos == clickedPos) {
                hideDeviceList();
            } else {
                showUnConnectDevice();
            }
        });
        deviceGrid.setAdapter(deviceAdapter);

        // Run again after every data change, so the grid height follows the item count.
        GridViewUtil.fitGridViewHeight(deviceGrid, deviceAdapter, 3);
    }

    /**
     * 把网络数据缓存在本地(以json的格式缓存)
     */
    void memoryDeviceImage(DeviceListInfo item) {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // The whole response, not just its list, is stored, so getMemoryDevice can parse it back
        // as DeviceListInfo.
        PrefUtils.putString("memory_device", new Gson().toJson(item));//把网络数据转化为json格式保存到本地
        // Stored with its date. getMemoryDevice compares it against the current time.
        PrefUtils.putString("memory_time", timeFormat.format(curDate));//把网络请求时间保存到本地
    }

    /*
        解析数据
     */
    public void getMemoryDevice() {
        // When nothing has been saved yet, timeStr is null and the isEmpty call throws. The catch
        // swallows it and memoryElapsedMinutes keeps its previous value, while json is also null
        // so memoryDevices stays empty.
        String json = PrefUtils.getString("memory_device", null);
        String timeStr = PrefUtils.getString("memory_time", null);
        String currentTimeStr = timeFormat.format(new Date());//获取当前时间
        try {
            if (!currentTimeStr.isEmpty() && !timeStr.isEmpty()) {
                // The date and time are stored, so the age is the difference truncated to minutes.
                // 10:02:30 minus 10:00:00 on the same day is 150 s, giving 2.
                memoryElapsedMinutes = (int) ((timeFormat.parse
                        (currentTimeStr).getTime() -
                        timeFormat.parse(timeStr).getTime()) / 1000 / 60);
            }
        } catch (Exception innerError) {
            innerError.printStackTrace();
        }
        Gson gson = new Gson();
        if (json != null) {
            DeviceListInfo deviceListInfo = gson.fromJson(json, DeviceListInfo.class);
            // Appends to memoryDevices without clearing it first.
            memoryDevices.addAll(deviceListInfo.getResult());
        }
    }

    /***
     * 请求所有玩具的图片(若无本地缓存，则拉取网络数据 )，并回传至当前界面
     */
    public void getDeviceImage() {
        // The dialog shown here is dismissed by each of the three terminal callbacks below.
        initNetApi();
        // @formatter:off
        Subscription subscription =
                Observable
                        .<List<DeviceListInfo.ResultBean>>create(subscriber -> { //读取本地数据
                            // Emits the cached list, or null when there is none. The filter drops
                            // the null, and the empty stream then makes switchIfEmpty fetch from
                            // the network.
                            getMemoryDevice();
                            if (memoryDevices != null && memoryDevices.isEmpty() == false)
                                subscriber.onNext(memoryDevices);
                            else
                                subscriber.onNext(null);
                            subscriber.onCompleted();
                        })
                        .filter(r -> (r != null))
                        .switchIfEmpty(initNetApiForRx())
                        .flatMap(r -> {
                            // Example: a cache saved 3 minutes ago gives 3, which falls in 0..4,
                            // so the cached list is used. An age of 7, or a negative age after the
                            // clock was set back, triggers a fresh request that also rewrites the
                            // cache.
                            if (memoryElapsedMinutes >= 0
                                    && memoryElapsedMinutes < memoryCacheMinutes)
                                return Observable.just(r);
                            else
                                return initNetApiForRx();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((list) -> {
                            // Runs on the main thread. After the list is replaced, showDeviceList
                            // runs again with hideOnMatch set only when connected, so a connected
                            // device hides the list once its type is known.
                            deviceList.clear();
                            deviceList.addAll(list);
                            deviceAdapter.notifyDataSetChanged();
                            GridViewUtil.fitGridViewHeight(deviceGrid, deviceAdapter, 3);
                            showDeviceList(BluetoothContext.getInstance().getLocalController().getDeviceInfo().getConnectState() ==
                                    DeviceInfo.STATE_CONNECTED);
                            requestDialog.dismiss();
                        }, e -> {
                            requestDialog.dismiss();
                            // Confirming closes the screen, while cancelling leaves it open
                            // without device data.
                            NoteDialogUtils.showConfirm(this,
                                    "设备信息拉取失败",
                                    new ComDialog.OnCommonDialogClickListener() {
                                        @Override
                                        public void onCancelClick() {

                                        }

                                        @Override
                                        public void onConfirmClick() {
                                            finish();
                                        }
                                    });
                        }, () -> {
                            requestDialog.dismiss();
                        });


        // Registered with serviceApi so that destroyNetApi in onDestroy can release it.
        serviceApi.getmSubscription().add(subscription);
    }


    private TranslateAnimation createAnimation(boolean isShow) {
        // The height is 0 before the first layout, so the view is measured instead.
        int height = deviceListLayout.getHeight();
        if (height == 0) {
            height = Tools.getViewSize(deviceListLayout)[1];
        }
        // For a height of 400, true gives 0 to -400, which slides the list up out of view, and
        // false gives -400 to 0. hideDeviceList passes true.
        TranslateAnimation animation = new TranslateAnimation(0, 0, isShow ? 0 : -height,
                isShow?-height:0);
        animation.setDuration(1000);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Inner class so that onReceive updates this activity. Dynamically registered receivers are
     * called on the main thread, which makes the view changes in updateBlueState allowed.
     */
    class BleConnectReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("UpdateBleState", "UpdateBleState onReceive perform");
            updateBlueState();
        }
    }

    void hideDeviceList() {
        // connectedDeviceDetail stays null until the first detail response arrives and is passed
        // along as it is.
        MakeLoveSelfNewFragment.deviceModeInfo = BluetoothUtils.getDeviceTypeByDetail(connectedDeviceDetail);
        // @formatter:off
        TranslateAnimation hideAnimation = createAnimation(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list stays visible during the one-second slide and is removed only when the
                // slide ends.
                deviceListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deviceListLayout.startAnimation(hideAnimation);
        // @formatter:on
    }

    //按钮展示页面
    void showDeviceList(boolean hideOnMatch) {
        // Always makes the list visible. Only a connected device is then looked up, and only the
        // first matching type is used.
        deviceListLayout.setVisibility(View.VISIBLE);
        DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
        if (deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTED) {
            String shortName;
            // Names starting with "AIF" are matched whole after trimming. Any other name is cut at
            // its first '-', so "ABC-1234" becomes "ABC".
            if (deviceInfo.getName().startsWith("AIF")) {
                shortName = deviceInfo.getName().trim();
            } else {
                String[] strs = deviceInfo.getName().split("-");
                shortName = strs[0];
            }

            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getDevice_code_list().contains(shortName)) {
                    //根据网页获取到的图片对设计进行切换

                    switchImage.setImageURI(Uri.parse(deviceList.get(i).getConnected_image()));
                    // With no adapter only the switch image changes, and there is no highlight,
                    // hide, event or page load.
                    if (deviceAdapter != null) {
                        if (deviceAdapter.getCount() > i) {
                            deviceAdapter.setConnectedPos(i);
                            deviceAdapter.notifyDataSetChanged();
                            GridViewUtil.fitGridViewHeight(deviceGrid, deviceAdapter, 3);
                        }
                        // Only the slide and the event depend on hideOnMatch, while the matched
                        // page is loaded in both cases.
                        if (hideOnMatch) {
                            hideDeviceList();
                            EventBus.getDefault().post(new BlutoothDeviceModelEvent(true));
                        }
                        controlFragment.loadNewUrl(deviceList.get(i).getDevice_url());
                    }
                    break;
                }
            }
        }
    }

    void showUnConnectDevice() {
        // A new dialog is built on every call, which happens for each tap on a grid cell that is
        // not connected.
        ComDialog mSettingDialog = new ComDialog(this,
                "玩具未连接", "您的玩具未连接，无法进入玩耍哦～", 0,
                false);
        mSettingDialog.show();
    }
}
