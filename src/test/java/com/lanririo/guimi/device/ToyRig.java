package com.lanririo.guimi.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.DeviceScanActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import toy.ToyDevice;

/** Puts a {@link ToyDevice} behind Robolectric's Bluetooth shadows: in range of a scan and connectable. */
public class ToyRig {
    public final ToyDevice toy;
    final BluetoothDevice device;

    public ToyRig(String name, String address) throws Exception {
        toy = new ToyDevice(name, address);
        // Robolectric moves the main clock with every frame an animation asks for, and MyJoyActivity's banner never
        // ends: with animations ended at once, only the test's steps move the clock that the scan limit and the
        // certificate and serial requests run on
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the phone's Bluetooth is on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            for (BluetoothGattService s : toy.services()) {
                link.addDiscoverableService(s);
            }
            link.setGattCallback(toy.attach(gatt, link.getGattCallback()));
            // the link comes up (or the toy refuses it) after connectGatt has returned, as on a phone
            new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(address));
        });
    }

    /** The toy's advertisement reaches every running LE scan. */
    void advertise() {
        for (BluetoothAdapter.LeScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            c.onLeScan(device, -40, new byte[0]);
        }
    }

    /** Opens the scan screen, lets the toy be found and taps it; returns once the handshake is done. */
    public void connectThroughTheScanScreen() throws Exception {
        connectThroughTheScanScreen(true);
    }

    /** The same; with {@code accepted} false it returns once the toy was tapped. */
    void connectThroughTheScanScreen(boolean accepted) throws Exception {
        BluetoothContext.getInstance().getLocalController().stopScan();
        ActivityController<DeviceScanActivity> scan = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        DeviceScanActivity screen = scan.get();
        ListView list = (ListView) screen.findViewById(R.id.ads_lv_device);
        // a toy advertises again and again until it is found
        ServerTestBase.waitFor(() -> {
            advertise();
            return list.getAdapter().getCount() > 0;
        });
        holdFrames();
        shadowOf(list).performItemClick(0);
        // the screen has finished: it goes now, as on a phone, and not during a later scan
        scan.pause().stop().destroy();
        if (!accepted) {
            shadowOf(Looper.getMainLooper()).idle();
            releaseFrames();
            return;
        }
        ServerTestBase.waitFor(BluetoothContext.getInstance().getLocalController()::isConnected);
        handshake(toy);
    }

    /**
     * From the tap to the end of the handshake the frames that views ask for (MyJoyActivity's one-second list
     * animation on connect) do not move the main clock, only the test's steps do: the certificate and serial
     * requests then fall due one after the other, as on a phone.
     */
    static void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Frames move the clock again; the one held back is drawn. */
    private static void releaseFrames() {
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** A second after connecting the app asks for the certificate (checked on the sending thread), 200 ms later for the serial. */
    static void handshake(ToyDevice toy) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ServerTestBase.waitFor(() -> toy.getModes().contains(0x31));
        // the sender is done with the confirm once it records its model: the certificate check (two EC
        // operations, slow under Robolectric) runs on the sending thread
        long end = System.currentTimeMillis() + 30000;
        while (BluetoothContext.getInstance().isModelChange(BluetoothContext.createControlPacket(CrlPacket.Model.aiai_confirm))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // the serial is the last step; ScanConnectTest checks it, the other tests only need the link
        end = System.currentTimeMillis() + 5000;
        while (!toy.getModes().contains(0x32) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        releaseFrames();
    }

    /** The toy goes away: its link drops. */
    public void leave() {
        BluetoothGatt link = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        shadowOf(link).getGattCallback().onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Disconnects whatever toy the app holds, so the next test starts with none. */
    public static void release() throws InterruptedException {
        // the sender records the model just after its last write
        Thread.sleep(200);
        LocalBluetoothController local = BluetoothContext.getInstance().getLocalController();
        local.disconnect();
        local.getDeviceInfo().setMacAddress("");
        local.getScannedDevices().clear();
        local.stopScan();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
