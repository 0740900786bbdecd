/*
 * Shows a two-column grid of the connected device's standard single-mode patterns and sends
 * control packets through BluetoothContext when one is toggled. The adapter is built from device
 * detail found by the device's trimmed name, and it is rebuilt on resume after a device change or
 * when it is missing. Turning a pattern on sends a control packet, records the play status and
 * stores the packet in MakeLoveSelfNewFragment.lastControlPacket; turning it off sends a stop. The
 * playing flag decides whether pauseMusic sends a stop, and both a stop broadcast and hiding the
 * fragment call pauseMusic.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.SelfModelChangeEvent;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.adapter.NetLoveEggStandardAdapter;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.ImageUtils;
import com.lanririo.guimi.util.SingleMachineTimerUtil;
import com.lanririo.guimi.vo.DeviceInfo;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * update() is the ModeObservable hook: it resends the selected pattern or sends a stop.
 */
public class NetLoveEggStandrad extends BaseFragment implements MakeLoveSelfFragment.ModeObservable {

    RecyclerView recyclerView;
    NetLoveEggStandardAdapter adapter;
    BlueDeviceDetailInfo deviceDetail;
    StopLoveSelfReceiver stopReceiver;
    private String tag = this.getClass().getSimpleName();

    /**
     * pauseMusic reads element 0 of the array stored under a view's id as that view's idle
     * background.
     */
    SparseArray<int[]> backgroundResources = new SparseArray<>();
    private TextView musicView;
    /**
     * Set to true only by a checked panel click; pauseMusic and a panel uncheck set it back to
     * false.
     */
    private Boolean playing = false;
    private Handler handler = new Handler();

    public static NetLoveEggStandrad newInstance() {
        NetLoveEggStandrad fragment = new NetLoveEggStandrad();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_standard_mode, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fdsm_recyclerview);
        registerStopLoveSelfReceiver();
        setRecyclerView();
        // Runs after setRecyclerView so it sees the new adapter; with no adapter, because no
        // detail was found, it sends a stop.
        update();
        return view;
    }

    private void setDeviceStautsStart(){
        // The play status is kept in the SingleMachineTimerUtil singleton, so other screens see
        // the same state.
        SingleMachineTimerUtil.getInstance().updatePlayStatus(SingleMachineTimerUtil.Status.startPlay);
    }

    private void setDeviceStautsStop(){
        SingleMachineTimerUtil.getInstance().updatePlayStatus(SingleMachineTimerUtil.Status.stopPlay);
    }

    public void setRecyclerView() {
        DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
        // When no detail is found, the grid stays empty and adapter stays null, so onResume tries
        // again.
        deviceDetail = BluetoothUtils.getInstance().findDeviceDetail(deviceInfo.getName().trim());
        if (deviceDetail != null) {
            adapter = new NetLoveEggStandardAdapter(getContext(), deviceDetail.getResult().getSingle_mode());
            // The adapter reports the position and checked state of the tapped panel.
            adapter.setOutListener((position, isChecked) -> onStandardPanelClick(position, isChecked));
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        /**
         * 从设备扫描界面返回或列表尚未创建时, 重新加载列表
         */
        if (DeviceScanActivity.deviceChanged || adapter == null) {
            setRecyclerView();
            // The static flag is cleared after a rebuild, so later resumes keep the current list.
            DeviceScanActivity.deviceChanged = false;
        }
    }

    /**
     * Static, so once set it stops the not-connected dialogs for every instance for as long as the
     * process lives.
     */
    public static boolean toastShown = false;

    void onStandardPanelClick(int position, boolean isChecked) {
        setToast();
        // The mode-change event is posted on every click, before any packet is sent.
        EventBus.getDefault().post(new SelfModelChangeEvent(1));
        if (isChecked) {
            setDeviceStautsStart();
            playing = true;
            // The packet value is the id of the mode at the tapped position, for example position
            // 3 sends single_mode.get(3).getId().
            CrlPacket crlPacket = BluetoothContext.createControlPacketWithValue(CrlPacket.Model.custom_standard_avibration, deviceDetail.getResult().getSingle_mode().get(position).getId());
            BluetoothContext.getInstance().dispatchPacket(crlPacket);
            // Kept for MakeLoveSelfNewFragment while a pattern plays and set back to null on stop.
            MakeLoveSelfNewFragment.lastControlPacket = crlPacket;
        } else {
            playing = false;
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            setDeviceStautsStop();
            MakeLoveSelfNewFragment.lastControlPacket = null;
        }
    }

    @Override
    public void update() {
        // A position of -1 means nothing is selected, and then a stop is sent instead.
        if (adapter != null && adapter.getCurrentPosttion() != -1) {
            onStandardPanelClick(adapter.getCurrentPosttion(), true);
        } else {
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            setDeviceStautsStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageUtils.releaseViewImages(getView());
        // A stop is sent on teardown only when a pattern is selected.
        if (adapter != null && adapter.getCurrentPosttion() != -1) {
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            setDeviceStautsStop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pauseMusic();
        }
    }

    /**
     * Clears playing and sends stop; the music view, when one is set, gets its idle background.
     */
    public void pauseMusic() {
        if (playing) {
            playing = false;
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            setDeviceStautsStop();
            if (musicView != null) {
                // musicView is cleared after its background is reset, so a later pause leaves it
                // alone.
                musicView.setBackgroundResource(backgroundResources.get(musicView.getId())[0]);
                musicView = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stopReceiver != null) {
            // The receiver was registered on the activity in onCreateView, so it is removed there.
            getActivity().unregisterReceiver(stopReceiver);
        }
    }

    private void registerStopLoveSelfReceiver() {
        // A view created again replaces the receiver of the earlier one.
        if (stopReceiver != null) {
            // A view created again replaces the receiver of the earlier one, so only one stays
            // registered.
            getActivity().unregisterReceiver(stopReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.stoploveself");
        stopReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMusic();
            }
        };
        // Registered on the activity, so a stop broadcast pauses playback whether or not this
        // fragment is visible.
        getActivity().registerReceiver(stopReceiver, filter);
    }

    public void stop() {
        if (playing) {
            int pos = adapter.getCurrentPosttion();
            if (pos != -1) {
                // Setting the selection to -1 and refreshing the grid clears the checked panel
                // before the stop is sent.
                adapter.setCurrentPosttion(-1);
                adapter.notifyDataSetChanged();
                BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
                setDeviceStautsStop();
            }
        }
    }

    public void setToast() {
        // The dialogs apply only while the local controller is not connected.
        if (!BluetoothContext.getInstance().getLocalController().isConnected()) {
            if (!toastShown) {
                // A realBind of 1 offers to open the device scan; a realBind of 0 offers the shop
                // instead.
                if (AccountHandler.getInstance().getLoginUser().getRealBind() == 1) {
                    ComDialog comDialog = new ComDialog(getActivity(), "设备未连接", "您的设备未连接，无法真正体验设备的精髓哦，是否连接设备", 0, "取消", "连接", true);
                    comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), DeviceScanActivity.class);
                            getActivity().startActivity(intent);
                            comDialog.dismiss();
                        }

                        @Override
                        public void onCancelClick() {
                            comDialog.dismiss();
                        }
                    });
                    comDialog.show();
                } else if (AccountHandler.getInstance().getLoginUser().getRealBind() == 0) {
                    ComDialog comDialog = new ComDialog(getActivity(), "无设备", "您还未连接过设备，是否想要拥有自己的设备呢？", 0, "我再看看", "立马拥有", true);
                    comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            Intent intent = new Intent(getActivity(), ShopActivity.class);
                            getActivity().startActivity(intent);
                            comDialog.dismiss();
                        }

                        @Override
                        public void onCancelClick() {
                            comDialog.dismiss();
                            // Declining the shop opens a second dialog that offers the simulation
                            // screen.
                            ComDialog comDialog = new ComDialog(getActivity(), "模拟体验", "是否进入模拟体验尝试一下？", 0, "取消", "体验", true);
                            comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                                @Override
                                public void onCancelClick() {

                                }

                                @Override
                                public void onConfirmClick() {
                                    Intent intent = new Intent(getActivity(), ControlSimulationActivity.class);
                                    getActivity().startActivity(intent);
                                    comDialog.dismiss();
                                }
                            });
                            comDialog.show();
                        }
                    });
                    comDialog.show();
                }
            }
            // The flag is set on the first click while not connected, even when realBind is
            // neither 0 nor 1 and no dialog was shown.
            toastShown = true;
        }
    }
}
