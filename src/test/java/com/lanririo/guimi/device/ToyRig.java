package com.lanririo.guimi.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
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

import java.time.Duration;

import toy.ToyDevice;

/** Puts a {@link ToyDevice} behind Robolectric's Bluetooth shadows: in range of a scan and connectable. */
class ToyRig {
    final ToyDevice toy;
    final BluetoothDevice device;

    ToyRig(String name, String address) {
        toy = new ToyDevice(name, address);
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
    void connectThroughTheScanScreen() throws Exception {
        connectThroughTheScanScreen(true);
    }

    /** The same; with {@code accepted} false it returns once the toy was tapped. */
    void connectThroughTheScanScreen(boolean accepted) throws Exception {
        BluetoothContext.getInstance().getLocalController().stopScan();
        ActivityController<DeviceScanActivity> scan = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        DeviceScanActivity screen = scan.get();
        ListView list = (ListView) screen.findViewById(R.id.ads_lv_device);
        // a toy advertises again and again until it is found
        final int[] tries = {0};
        ServerTestBase.waitFor(() -> {
            // a scan that stopped without finding it (seen in long runs) is started again from the screen's status
            if (++tries[0] % 25 == 0 && !BluetoothContext.getInstance().getLocalController().isScanning()) {
                screen.findViewById(R.id.ads_tv_status).performClick();
            }
            advertise();
            return list.getAdapter().getCount() > 0;
        });
        shadowOf(list).performItemClick(0);
        // the screen has finished: it goes now, as on a phone, and not during a later scan
        scan.pause().stop().destroy();
        if (!accepted) {
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        ServerTestBase.waitFor(BluetoothContext.getInstance().getLocalController()::isConnected);
        handshake(toy);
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
    }

    /** Disconnects whatever toy the app holds, so the next test starts with none. */
    static void release() throws InterruptedException {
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
