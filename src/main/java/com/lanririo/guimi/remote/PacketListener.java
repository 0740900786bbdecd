package com.lanririo.guimi.remote;

import com.lanririo.guimi.remote.model.Packet;

/**
 * Receives the packets that arrive on a {@link Connection}. It is called on the connection's
 * listener thread, never on the main thread, so a listener that touches views posts to a Handler.
 */
public interface PacketListener {

    void processPacket(Packet packet);
}
