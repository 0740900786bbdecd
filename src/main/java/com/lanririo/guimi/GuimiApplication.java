package com.lanririo.guimi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import java.util.UUID;

/**
 * The app's Application: sets up once what the screens share (Fresco, the account store) and is
 * reachable everywhere through getInstance().
 */
public class GuimiApplication extends Application {
    public static final String TAG = "GuimiApplication";

    private static GuimiApplication instance;

    public static GuimiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fresco's native libraries are not loaded on a host without them; its Java paths are used.
        SoLoader.setInTestMode();
        Fresco.initialize(this);
        AccountHandler.getInstance().init(this);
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
}
