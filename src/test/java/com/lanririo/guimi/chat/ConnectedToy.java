package com.lanririo.guimi.chat;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A toy connected over Robolectric's Bluetooth shadows: the app's controller connects to it as
 * after a scan, finds its write, name and notify characteristics and counts it as connected.
 * Its certificate answer never comes, so it is not mineable.
 */
final class ConnectedToy {
    final BluetoothGatt gatt;
    private final List<byte[]> written = new CopyOnWriteArrayList<>();

    ConnectedToy(String name, String address) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocalBluetoothController local = BluetoothContext.getInstance().getLocalController();
        local.setContext(RuntimeEnvironment.getApplication()); // as DeviceScanActivity does
        local.initAdapter();
        local.getDeviceInfo().setName(name);
        local.getDeviceInfo().setMacAddress(address);
        local.connectTo(address);
        gatt = shadowOf(local.getDevice()).getBluetoothGatts().get(0);
        service("0000ffe5", "0000ffe9", BluetoothGattCharacteristic.PROPERTY_WRITE);
        service("0000ff90", "0000ff91", BluetoothGattCharacteristic.PROPERTY_WRITE);
        service("0000ffe0", "0000ffe4", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private void service(String service, String characteristic, int properties) {
        BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(uuid(characteristic), properties, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(s);
    }

    private static UUID uuid(String head) {
        return UUID.fromString(head + "-0000-1000-8000-00805f9b34fb");
    }

    /** The mode frames the app wrote to the toy (8 bytes, the mode in byte 6, a checksum last). */
    List<byte[]> modeFrames() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] b : written) {
            if (b.length == 8 && b[0] == 8 && b[1] == 17) {
                frames.add(b);
            }
        }
        return frames;
    }

    /** Whether a mode frame from the index-th on sets this mode. */
    boolean setMode(int mode, int from) {
        List<byte[]> frames = modeFrames();
        for (int i = from; i < frames.size(); i++) {
            if (frames.get(i)[6] == mode) {
                return true;
            }
        }
        return false;
    }

    /** The toy goes away, as its link drops. */
    void disconnect() {
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }
}
