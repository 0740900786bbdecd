/*
 * Shows a paged mining ranking list and starts or ends a mining session over Bluetooth as the
 * device connection changes. onCreateView binds the views, registers with EventBus, a broadcast
 * receiver and the remote packet listener, then loads page 0. Load-more, onResume and
 * onHiddenChanged all go through fillData and share pageIndex. Connection broadcasts,
 * MiningDeviceEvent and a connected XmppConnectEvent all lead to handleBluetoothStatus. It records
 * lastConnectState, macAddress and deviceName so that a later state change can send the matching
 * end packet. Adapter animation changes go through messageHandler on the main looper, and
 * onDestroyView undoes the three registrations.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.xaa.csmall.widget.XaaSmartRefreshHeader;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.MiningDeviceEvent;
import com.lanririo.guimi.event.XmppConnectEvent;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.remote.MiningPacketUtils;
import com.lanririo.guimi.remote.PacketListener;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.ui.MyWalletActivity;
import com.lanririo.guimi.ui.widget.MineGuidDialog;
import com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter.MiningRankAdapter;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.DeviceCertifiedUtil;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.DeviceInfo;
import com.lanririo.guimi.vo.gson.MiningRankListInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MiningFragment extends BaseFragment implements PacketListener {
    @BindView(R.id.am_img_my_package)
    ImageView amImgMyPackage;
    @BindView(R.id.fm_rl_title)
    RelativeLayout fmRlTitle;
    @BindView(R.id.am_recycle_man)
    RecyclerView amRecycleMan;
    @BindView(R.id.fm_refresh_layout)
    SmartRefreshLayout fmRefreshLayout;
    BleConnectReceiver bleConnectReceiver;
    ChainProcess chainProcess;
    MiningRankAdapter rankAdapter;
    /**
     * Passed to the adapter when it is created; fillData changes this list in place and then
     * notifies the adapter, so the same instance must be kept.
     */
    List<MiningRankListInfo.ResultBean.ListBean> rankList = new ArrayList<>();
    /**
     * Zero-based page number for the ranking request; onResume and onHiddenChanged reset it to 0
     * so the list reloads from the top.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * Read once, when the fragment object is constructed, so a token that changes later is not
     * seen by this instance.
     */
    String accessToken = AccountHandler.getInstance().getAccessToken();
    /**
     * Running sum of vertical scroll deltas, which is the distance the list has moved from its
     * top; it is not reset when the list reloads.
     */
    int scrollOffset = 0;
    int scrollThreshold = 150; //滚动条滚动距离,大于该值之后切换为前景色
    /**
     * Becomes STATE_CONNECTED only when a mineable device starts mining; endMining sets it back to
     * STATE_DISCONNECTED and checks it so that an end is sent once per session.
     */
    private int lastConnectState = DeviceInfo.STATE_DISCONNECTED;
    private String macAddress = "";
    private String deviceName = "";


    /**
     * The argument is ignored and no arguments bundle is set.
     */
    public static MiningFragment newInstance(String who) {
        return new MiningFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mining, container, false);
        ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        chainProcess = new ChainProcess();
        // These creators are static, so they set the header and footer style for refresh layouts
        // across the app, not only for this one.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {//全局设置主题颜色
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary);//全局设置主题颜色
                return new XaaSmartRefreshHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary);//全局设置主题颜色
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);//指定为经典Footer
            }
        });
        // Must run after ButterKnife.bind, because it touches the bound views.
        initDate();
        // Mining needs a bound chain wallet: the guide leads to binding one.
        if (AccountHandler.getInstance().getChainAccountInfo() == null || !AccountHandler.getInstance().getChainAccountInfo().isBind()) new MineGuidDialog(getActivity()).show();
        registerBlueConnectListener();
        // Removed again in onDestroyView; packets reach processPacket while the view exists.
        BluetoothContext.getInstance().getRemoteController().addPacketListener(this);
        return view;
    }

    private void initDate() {
        // mutate() gives the title its own drawable state, so the alpha change does not reach
        // other views that use the same background; the title starts fully transparent.
        fmRlTitle.getBackground().mutate().setAlpha(0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rankAdapter = new MiningRankAdapter(rankList, getContext());
        amRecycleMan.setLayoutManager(linearLayoutManager);
        amRecycleMan.setAdapter(rankAdapter);
        // Pull-to-refresh is off, so only load-more paging is used here; a reload from page 0
        // comes from onResume or onHiddenChanged.
        fmRefreshLayout.setEnableRefresh(false);
        fmRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载更多监听
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The index moves forward before the request. A failure steps it back, so the
                // next load asks for the same page.
                pageIndex++;
                fillData();
            }
        });
        amRecycleMan.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down, so the sum rises as the list moves away from
                // its top.
                scrollOffset += dy;
                setTopLayoutAlpha();
                // The speed layout is hidden after any scroll below the top; nothing in this class
                // shows it again.
                if (scrollOffset > 0) {
                    rankAdapter.hideSpeedLayout();
                }
            }
        });
        fillData();
    }

    void fillData() {
        // Page numbers go to the request as strings, for example pageIndex 2 and pageSize 20
        // become "2" and "20".
        chainProcess.getMiningRankInfo(accessToken, pageIndex + "", pageSize + "", new NetSubscriber<MiningRankListInfo>(false) {
            @Override
            public void onFailed(String code) {
                // The guard stops a failed load of page 0 from making the index negative.
                if (pageIndex > 0) pageIndex--;
                fmRefreshLayout.finishLoadMore();
            }

            @Override
            public void onFailed(Throwable e) {
                if (pageIndex > 0) pageIndex--;
                fmRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(MiningRankListInfo miningRankListInfo) {
                List<MiningRankListInfo.ResultBean.ListBean> listBeans = miningRankListInfo.getResult().getList();
                MiningRankListInfo.ResultBean resultBean = miningRankListInfo.getResult();
                // The header stats are updated before the emptiness check, so they refresh even
                // when the page has no rows.
                rankAdapter.setRankLastDay(resultBean.getRanking(), resultBean.getUpdate_time(), resultBean.getAddition_total());
                rankAdapter.notifyDataSetChanged();
                // An empty page ends the paging and stops the load-more spinner; on page 0 the old
                // rows stay.
                if (listBeans == null || listBeans.size() == 0) {
                    fmRefreshLayout.setEnableLoadMore(false);
                    fmRefreshLayout.finishLoadMore();
                    return;
                } else if (listBeans.size() < pageSize) {
                    fmRefreshLayout.setEnableLoadMore(false);
                } else {
                    fmRefreshLayout.setEnableLoadMore(true);
                }
                // Page 0 replaces the rows; later pages are appended.
                if (pageIndex == 0) {
                    rankList.clear();
                }
                rankList.addAll(listBeans);
                rankAdapter.notifyDataSetChanged();
                fmRefreshLayout.finishLoadMore();
            }
        });
    }

    void setTopLayoutAlpha() { //设置上面title栏的透明度
        if (scrollOffset <= 0) {
            fmRlTitle.getBackground().mutate().setAlpha(0);
        } else if (scrollOffset > 0 && scrollOffset < scrollThreshold) {
            // Integer arithmetic multiplies before dividing, so an offset of 75 with a threshold
            // of 150 gives 255*75/150 = 127, and an offset of 1 gives 1 rather than 0.
            fmRlTitle.getBackground().mutate().setAlpha(255 * scrollOffset / scrollThreshold);
        } else {
            fmRlTitle.getBackground().mutate().setAlpha(255);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the ranking from the first page.
        pageIndex = 0;
        fillData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bleConnectReceiver != null) {
            // The receiver was registered on the activity, so it has to be removed there.
            getActivity().unregisterReceiver(bleConnectReceiver);
        }
        EventBus.getDefault().unregister(this);
        BluetoothContext.getInstance().getRemoteController().removePacketListener(this);
    }


    @OnClick({R.id.am_img_my_package, R.id.fm_rl_title, R.id.am_recycle_man})
    public void onViewClicked(View view) {
        // Only the wallet icon has an action; clicks on the title and the list fall through the
        // switch.
        switch (view.getId()) {
            case R.id.am_img_my_package:
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list reloads from page 0 both when the fragment is hidden and when it is shown
        // again.
        pageIndex = 0;
        fillData();
        if (hidden) {
            // While hidden, the title is fully opaque; when shown again, the alpha is worked out
            // from the current scroll offset.
            fmRlTitle.getBackground().mutate().setAlpha(255);
        } else {
            setTopLayoutAlpha();
        }
    }

    private void registerBlueConnectListener() {
        bleConnectReceiver = new BleConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Both actions lead to the same handler, which reads the real state from the local
        // controller rather than from the intent.
        intentFilter.addAction("com.lanririo.guimi.action.BLE_CONNECT");
        intentFilter.addAction("com.lanririo.guimi.action.BLE_DISCONNECT");
        getActivity().registerReceiver(bleConnectReceiver, intentFilter);
    }

    class BleConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBluetoothStatus();
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Only timing-start replies in mining mode are handled; an ok status starts the animation
        // and any other status is reported to the local controller.
        if (packet.getAction() == Packet.Action.timing_start_status &&
                packet.getMode() == MiningPacketUtils.MODE_MINING) {
            if (Packet.Status.ok.equals(packet.getStatus())) {
                // The animation starts through the main-looper handler rather than here, so the
                // adapter is touched on the main thread whatever thread delivers the packet.
                messageHandler.sendEmptyMessage(1);
            } else {
                BluetoothContext.getInstance().getLocalController().onTimingStartFailed();
            }
        }
    }

    /**
     * Message codes: 0 re-checks mining eligibility after the delay sent on connect, 1 starts the
     * mining animation, and 2 stops it.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // If the device became mineable during the 2 second delay, message 0 does
                    // nothing.
                    if (!DeviceCertifiedUtil.isMineableDedive) {
                        if (MiningPacketUtils.isDeviceConnected()) {  //该设备不具有挖矿资格
                            rankAdapter.setMiningTips();
                        } else {
                            rankAdapter.stopMiningAnimation();
                        }
                    }
                    break;
                case 1:  //开始了挖矿
                    rankAdapter.startMiningAnimation();
                    break;
                case 2:
                    rankAdapter.stopMiningAnimation();
                    break;
            }
        }
    };

    void handleBluetoothStatus() {
        DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
        if (deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTED) {
            // The detail request uses the trimmed device name; eligibility is read straight
            // afterwards, and message 0 re-checks it later.
            BluetoothUtils.getInstance().requestDeviceDetail(deviceInfo.getName().trim());
            //发现蓝牙连接, 若不具备挖矿资格,提示用户;若具备,就开始挖矿
            if(!DeviceCertifiedUtil.isMineableDedive) {
                LogUtils.log("sss", "bluetooth this device can not mining...");
                messageHandler.sendEmptyMessageDelayed(0, 2000); //延迟2秒后再刷新提示
            }else {
                LogUtils.log("sss", "bluetooth this device can mining...");
                startMining();
                // The session is recorded only for a mineable device, so a later connecting state
                // can end mining with this name and address.
                lastConnectState = deviceInfo.getConnectState();
                macAddress = MiningPacketUtils.resolveAddress(deviceInfo.getMacAddress());
                deviceName = deviceInfo.getName();
            }

        } else if (deviceInfo.getConnectState() == DeviceInfo.STATE_DISCONNECTED) {
            // A full disconnect has no device details to pass, so endMining sends the generic end
            // packet.
            endMining(null, null);
        } else if (deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTING) {
            if (lastConnectState == DeviceInfo.STATE_CONNECTED) { //只有由连接变成断开时候才停止服务
                if (StringUtils.isNotEmpty(deviceName) && StringUtils.isNotEmpty(macAddress)) {
                    endMining(deviceName, macAddress);
                }
            }
        }
    }

    void endMining(String deviceName, String macAddress) {
        // The guard makes repeat calls do nothing; because the field starts as disconnected, an
        // end before any start sends nothing.
        if (lastConnectState != DeviceInfo.STATE_DISCONNECTED) {
            // Clears the shared eligibility flag, so the next connection has to qualify again
            // before mining starts.
            DeviceCertifiedUtil.isMineableDedive = false;
            lastConnectState = DeviceInfo.STATE_DISCONNECTED;
            if (StringUtils.isNotEmpty(deviceName) && StringUtils.isNotEmpty(macAddress)) {
                stopMining(deviceName, macAddress);
            } else {
                stopMining();
            }
        }
    }

    void startMining() {
        LogUtils.log("sss", "bluetooth this device start mining...");
        // The start packet is sent only while the remote controller is connected; otherwise the
        // start is dropped with no retry here.
        if (BluetoothContext.getInstance().getRemoteController().isConnected()) {
            BluetoothContext.getInstance().getRemoteController().sendPacket(MiningPacketUtils.createMiningStartPacket());
        }
    }

    void stopMining() {
        LogUtils.log("sss", "bluetooth this device stop mining...");
        if (BluetoothContext.getInstance().getRemoteController().isConnected()) {
            BluetoothContext.getInstance().getRemoteController().sendPacket(MiningPacketUtils.createAnyTimingEndPacket());
        }
        // The animation stops whether or not the end packet could be sent.
        messageHandler.sendEmptyMessage(2);
    }

    void stopMining(String deviceName, String macAddress) {
        LogUtils.log("sss", "bluetooth this device stop mining...");
        if (BluetoothContext.getInstance().getRemoteController().isConnected()) {
            BluetoothContext.getInstance().getRemoteController().sendPacket(MiningPacketUtils.createTimingEndPacketForDevice(deviceName, macAddress));
        }
        messageHandler.sendEmptyMessage(2);
    }

    @Subscribe
    public void OnDiscoverMiningDeviceEvent(MiningDeviceEvent event) {
        handleBluetoothStatus();
    }

    @Subscribe
    public void onXmppConnectEvent(XmppConnectEvent event) {
        // Only a connected event re-runs the check; disconnect events are ignored.
        if (event.isConnected) {
            handleBluetoothStatus();
        }
    }
}
