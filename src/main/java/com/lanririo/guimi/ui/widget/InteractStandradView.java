/*
 * Standard-mode panel for the chat screen: a two-column grid of the device's online modes, taken
 * from YueTiaoMsgCache or from default device info. Selecting a cell posts
 * InteractionModelChangeEvent(1) and sends over Bluetooth a control packet carrying that mode's
 * id; deselecting sends a stop packet. Each packet is also stored in ChatActivity.currentPacket,
 * and the playing flag records whether a mode is running, so stop() knows whether to reset the
 * grid.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.InteractionModelChangeEvent;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.widget.adapter.NetLoveEggStandardAdapter;
import com.lanririo.guimi.util.YueTiaoMsgCache;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;

import org.greenrobot.eventbus.EventBus;

public class InteractStandradView extends RelativeLayout implements View.OnClickListener {
    RecyclerView recyclerView;
    NetLoveEggStandardAdapter adapter;
    private ChatActivity chatActivity;
    private BlueDeviceDetailInfo deviceInfo;
    /**
     * True while a grid mode is running; set from adapter callbacks and cleared by deselection or
     * stop().
     */
    private Boolean playing = false;

    public InteractStandradView(Context context) {
        super(context);
        init(context);
    }

    public InteractStandradView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractStandradView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Boolean getPlaying() {
        return playing;
    }

    private Handler handler = new Handler();
    private void init(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_device_standard_mode, this);

        recyclerView = (RecyclerView) findViewById(R.id.fdsm_recyclerview);

        // Falls back to default device info when none is cached; the grid and adapter are built
        // only if one of the two is non-null.
        deviceInfo = YueTiaoMsgCache.getInstance().getDeviceInfo();
        if(deviceInfo == null){
            deviceInfo = YueTiaoMsgCache.getInstance().createDefaultDeviceInfo();
        }
        if(deviceInfo != null){
            adapter = new NetLoveEggStandardAdapter(getContext(), deviceInfo.getResult().getOnline_mode(), true);
            // Adapter callbacks arrive here as a position and a selected flag.
            adapter.setOutListener((position, value)-> onStandardPanelClick(position, value));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    CrlPacket.Model model;

    /**
     * With value true, it plays the mode at position, using the id from the same online-mode list
     * the adapter was built from, so the positions line up; with false, it stops the device. In
     * both cases currentPacket is set to the packet sent, except on stop, where it gets a newly
     * created stop packet rather than the instance dispatched.
     */
    void onStandardPanelClick(int position, boolean value){
        EventBus.getDefault().post (new InteractionModelChangeEvent(1));
        if(value){
            playing = true;
            //播放对应
            model = CrlPacket.Model.custom_standard_avibration;

            CrlPacket packet = BluetoothContext.createControlPacketWithValue(model, deviceInfo.getResult().getOnline_mode().get(position).getId());

            BluetoothContext.getInstance().dispatchPacket(packet);
            ChatActivity.currentPacket = packet;
        }else{
            playing = false;
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            ChatActivity.currentPacket = BluetoothContext.createStopPacket();
        }
    }

    SparseArray<int[]> positionValues = new SparseArray<>();

    public void setmActivity(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Acts only while playing and while the adapter has a selection (-1 means none); it clears the
     * selection and redraws the grid before stopping the device.
     */
    public void stop() {
        if(playing){
            if(adapter.getCurrentPosttion() != -1){
                adapter.setCurrentPosttion(-1);
                adapter.notifyDataSetChanged();
                BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
                playing = false;
                ChatActivity.currentPacket = BluetoothContext.createStopPacket();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler != null) handler.removeCallbacksAndMessages(null);
    }
}
