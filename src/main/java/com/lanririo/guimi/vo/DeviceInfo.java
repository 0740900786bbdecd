package com.lanririo.guimi.vo;

/**
 * The toy the app is connected to (or connecting to) over Bluetooth.
 * <p>
 * Connection state: {@link #STATE_CONNECTED} 1, {@link #STATE_CONNECTING} 2,
 * {@link #STATE_DISCONNECTED} 4. The device type follows BluetoothUtils' types; 1 (a plain
 * AIAI toy) until the scan or the server's device details say otherwise.
 */
public class DeviceInfo {

    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DISCONNECTED = 4;

    private String macAddress;
    private String name;
    private int connectState = STATE_DISCONNECTED;
    private boolean reconnected;
    private int currentDeviceType = 1;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public boolean isConnect() {
        return connectState == STATE_CONNECTED;
    }

    /**
     * Whether a dropped link is to be opened again at once.
     */
    public boolean isReconnected() {
        return reconnected;
    }

    public int getCurrentDeviceType() {
        return currentDeviceType;
    }
}
