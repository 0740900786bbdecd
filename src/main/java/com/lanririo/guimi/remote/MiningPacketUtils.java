package com.lanririo.guimi.remote;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.DeviceInfo;

/**
 * Builds the mining timing packets sent to the control server, and knows which address names the
 * connected toy there.
 * <p>
 * A timing packet has action timingStart or timingEnd, the ticket (current time in ms), the
 * access token (from {@link Packet#Packet()}), device_id = the toy's BLE name (trimmed; the server
 * knows toys by that name) and payload = the toy's address ({@link #resolveAddress(String)}).
 * mode tells the server which timing it is:
 * {@link #MODE_PLAY} play time while the toy is driven (SingleMachineTimerUtil),
 * {@link #MODE_MINING} mining while a certified toy is connected (MiningFragment; the server's
 * timing_start_status reply carries the same mode back),
 * {@link #MODE_ANY} (end only) whatever timing is running for this user.
 */
public class MiningPacketUtils {

    public static final int MODE_ANY = 0;
    public static final int MODE_PLAY = 1;
    public static final int MODE_MINING = 2;

    /**
     * The toy's serial number (hex) as the toy reported it (DeviceCertifiedUtil.certifiedSN).
     * When set it names the toy instead of its MAC address. Cleared for every new connection.
     */
    public static String overrideAddress = "";

    /**
     * Whether a toy is connected over Bluetooth and ready for commands.
     */
    public static boolean isDeviceConnected() {
        return BluetoothContext.getInstance().getLocalController().isConnected();
    }

    /**
     * The serial number reported by the toy when there is one, otherwise the given MAC address.
     */
    public static String resolveAddress(String macAddress) {
        if (StringUtils.isNotEmpty(overrideAddress)) {
            return overrideAddress;
        }
        return macAddress;
    }

    public static Packet createTimingStartPacket() {
        return createForConnectedDevice(Packet.Action.timingStart, MODE_PLAY);
    }

    public static Packet createTimingEndPacket() {
        return createForConnectedDevice(Packet.Action.timingEnd, MODE_PLAY);
    }

    public static Packet createMiningStartPacket() {
        return createForConnectedDevice(Packet.Action.timingStart, MODE_MINING);
    }

    /**
     * Ends whatever timing runs for the user; names the toy when one is still connected.
     */
    public static Packet createAnyTimingEndPacket() {
        return createForConnectedDevice(Packet.Action.timingEnd, MODE_ANY);
    }

    /**
     * Ends mining for a toy recorded when mining started (it may be gone by now).
     */
    public static Packet createTimingEndPacketForDevice(String deviceName, String macAddress) {
        return create(Packet.Action.timingEnd, MODE_MINING, deviceName, macAddress);
    }

    private static Packet createForConnectedDevice(Packet.Action action, int mode) {
        String name = null;
        String address = null;
        DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
        if (deviceInfo.isConnect()) {
            name = deviceInfo.getName();
            address = resolveAddress(deviceInfo.getMacAddress());
        }
        return create(action, mode, name, address);
    }

    private static Packet create(Packet.Action action, int mode, String deviceName, String address) {
        Packet packet = new Packet();
        packet.setAction(action);
        packet.setMode(mode);
        packet.setTicket(String.valueOf(System.currentTimeMillis()));
        if (deviceName != null) {
            packet.setDeviceId(deviceName.trim());
        }
        if (address != null) {
            packet.setPayload(address);
        }
        return packet;
    }
}
