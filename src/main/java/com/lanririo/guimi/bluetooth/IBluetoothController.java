package com.lanririo.guimi.bluetooth;

import com.lanririo.guimi.remote.model.Packet;

/**
 * What the local (BLE toy) and the remote (control server) controllers have in common.
 */
public interface IBluetoothController {

    void sendPacket(Packet packet);

    boolean isConnected();

    void disconnect();
}
