package com.lanririo.guimi.remote;

import com.lanririo.guimi.remote.model.Packet;

/**
 * Decides which incoming packets a {@link PacketListener} gets. A listener added with a null
 * filter gets every packet.
 */
public interface PacketFilter {

    boolean accept(Packet packet);
}
