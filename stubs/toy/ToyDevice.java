// Stand-in for the Bluetooth toy (a device, not rebuilt): see the class comment.
package toy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A toy as the app's Bluetooth protocol describes it: its GATT services (FFE5/FFE9 control write,
 * FF90/FF91 rename, FFE0/FFE4 notify), every frame written to it, and its answers on the notify
 * characteristic: the certificate after the confirm frame (mode 0x31) and the serial after the SN
 * frame (mode 0x32). Its certificate is not signed by the app's fixed key, so it never passes.
 * <p>
 * A test joins it to the platform's GATT objects: {@link #attach} wraps the app's callback so that
 * writes reach the toy and its notifications reach the app.
 */
public class ToyDevice {
    public static final UUID WRITE_SERVICE = uuid("ffe5"), WRITE_CHAR = uuid("ffe9");
    public static final UUID NAME_SERVICE = uuid("ff90"), NAME_CHAR = uuid("ff91");
    public static final UUID NOTIFY_SERVICE = uuid("ffe0"), NOTIFY_CHAR = uuid("ffe4");
    public static final UUID CLIENT_CONFIG = uuid("2902");

    public final String name;
    public final String address;
    /** The serial the toy reports (bytes after the 3-byte header of its 0x3F frame). */
    public final byte[] serial = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<String> names = Collections.synchronizedList(new ArrayList<String>());
    private int refusals;
    private int attempts;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public ToyDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** The next {@code count} connection attempts end with GATT status 133. */
    public synchronized void refuse(int count) {
        refusals = count;
    }

    /** Counts an attempt; 0 when the toy accepts it, 133 when it refuses. */
    private synchronized int nextConnectionStatus() {
        attempts++;
        if (refusals > 0) {
            refusals--;
            return 133;
        }
        return 0;
    }

    public synchronized int getAttempts() {
        return attempts;
    }

    /** Every frame written to the control characteristic, in order. */
    public List<byte[]> getFrames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** The mode byte of every 8-byte mode frame written, in order. */
    public List<Integer> getModes() {
        List<Integer> modes = new ArrayList<>();
        for (byte[] f : getFrames()) {
            if (f.length == 8 && f[0] == 0x08 && f[1] == 0x11) {
                modes.add(f[6] & 0xFF);
            }
        }
        return modes;
    }

    public List<String> getNames() {
        return new ArrayList<>(names);
    }

    public List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service(WRITE_SERVICE, WRITE_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE));
        services.add(service(NAME_SERVICE, NAME_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothGattService n = service(NOTIFY_SERVICE, NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        n.getCharacteristic(NOTIFY_CHAR).addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        services.add(n);
        return services;
    }

    private static BluetoothGattService service(UUID s, UUID c, int properties) {
        BluetoothGattService service = new BluetoothGattService(s, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(c, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /** Wraps the app's callback for one GATT link to this toy. */
    public synchronized BluetoothGattCallback attach(final BluetoothGatt link, final BluetoothGattCallback appCallback) {
        gatt = link;
        app = appCallback;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    int answer = nextConnectionStatus();
                    if (answer != BluetoothGatt.GATT_SUCCESS) {
                        app.onConnectionStateChange(g, answer, BluetoothProfile.STATE_DISCONNECTED);
                        return;
                    }
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                notify = g.getService(NOTIFY_SERVICE).getCharacteristic(NOTIFY_CHAR);
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(c.getUuid(), c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
        };
    }

    private void received(UUID characteristic, byte[] value) {
        if (NAME_CHAR.equals(characteristic)) {
            names.add(new String(value, java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        frames.add(value);
        if (value.length == 8 && value[0] == 0x08 && value[6] == 0x31) {
            sendCertificate();
        } else if (value.length == 8 && value[0] == 0x08 && value[6] == 0x32) {
            byte[] frame = new byte[3 + serial.length];
            frame[0] = 0x3F;
            frame[2] = 0x13;
            System.arraycopy(serial, 0, frame, 3, serial.length);
            send(frame);
        }
    }

    /** Seven 20-byte chunks of a 112-byte certificate (hash + signature) and the end frame. */
    private void sendCertificate() {
        byte[] cert = new byte[112];
        for (int i = 0; i < cert.length; i++) {
            cert[i] = (byte) (name.hashCode() * 31 + i * 7);
        }
        byte total = 0;
        for (int pos = 0; pos < 7; pos++) {
            byte[] chunk = new byte[20];
            chunk[0] = 0x3A;
            chunk[1] = (byte) pos;
            chunk[2] = 16;
            System.arraycopy(cert, pos * 16, chunk, 3, 16);
            chunk[19] = xor(chunk, 19);
            send(chunk);
        }
        for (byte b : cert) {
            total ^= b;
        }
        byte[] end = {0x3A, 0, 0, total, 0, 0x7F};
        end[4] = xor(end, 4);
        send(end);
    }

    static byte xor(byte[] bytes, int count) {
        byte x = 0;
        for (int i = 0; i < count; i++) {
            x ^= bytes[i];
        }
        return x;
    }

    /** A notification from the toy (e.g. sensor bytes). */
    @SuppressWarnings("deprecation")
    public void send(byte[] value) {
        BluetoothGatt g;
        BluetoothGattCallback a;
        synchronized (this) {
            g = gatt;
            a = app;
        }
        notify.setValue(Arrays.copyOf(value, value.length));
        a.onCharacteristicChanged(g, notify);
    }
}
