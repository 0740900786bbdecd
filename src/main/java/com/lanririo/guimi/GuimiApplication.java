package com.lanririo.guimi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.util.PrefUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.List;
import java.util.UUID;

/**
 * The app's Application: sets up once what the screens share (Fresco, the account store) and is
 * reachable everywhere through getInstance().
 */
public class GuimiApplication extends Application {
    public static final String TAG = "GuimiApplication";

    private static GuimiApplication instance;
    /** Words in a chat that lead to the mall, from the server config. */
    private List<String> chatKeyList;
    /** Tips shown to a user who has no toy, from the server config. */
    private String[] buyTipsArray;
    /** The answer of the last WeChat sign-in. */
    private SendAuth.Resp resp;

    public static GuimiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fresco's native libraries are not loaded on a host without them; its Java paths and Java-heap buffers are used.
        SoLoader.setInTestMode();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        AccountHandler.getInstance().init(this);
        BluetoothContext.getInstance().initLocal(this);
        if (AccountHandler.getInstance().isLogin()) BluetoothContext.getInstance().getRemoteController().connect();
    }

    /**
     * A random id made on the first start and kept in the app's preferences, sent as clientid.
     */
    public String getDeviceUuid() {
        SharedPreferences sp = getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Remembers the name the toy was renamed to, by its address.
     */
    public void putUpdatedDeviceName(String mac, String name) {
        getSharedPreferences("device_names", Context.MODE_PRIVATE).edit().putString(mac, name).apply();
    }

    /**
     * The name of the toy connected last, as the user renamed it if they did.
     */
    public String getLastConnectedDevName() {
        String mac = PrefUtils.getString("last_connect_device_address", "");
        return getSharedPreferences("device_names", Context.MODE_PRIVATE).getString(mac, PrefUtils.getString("last_connect_device_name", ""));
    }

    public void setChatKeyList(List<String> chatKeyList) {
        this.chatKeyList = chatKeyList;
    }

    public void setBuyTipsArray(String[] buyTipsArray) {
        this.buyTipsArray = buyTipsArray;
    }

    public void setResp(SendAuth.Resp resp) {
        this.resp = resp;
    }
}
