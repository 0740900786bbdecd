/*
 * Keeps three listener sets for a link to the control server and leaves the transport to
 * subclasses. Subclasses implement isConnected, sendPacket and disconnect, and they call the
 * protected fire methods and deliverPacket as the link changes. Connection and creation listeners
 * live in copy-on-write lists. Packet listeners live in a concurrent map, keyed by listener, each
 * paired with its filter in a ListenerWrapper. The configuration given at construction is held in
 * config, which subclasses may replace.
 */
package com.lanririo.guimi.remote;

import com.lanririo.guimi.remote.model.Packet;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A link to the control server: the listener bookkeeping that does not depend on the transport.
 * The collections are live: clearing what getPacketListeners() or getConnectionListeners()
 * returns removes the listeners.
 */
public abstract class Connection {

    /**
     * The fire methods iterate a snapshot of these lists, so a listener may add or remove
     * listeners from inside its callback without breaking the loop.
     */
    protected final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    protected final Collection<ConnectionCreationListener> creationListeners = new CopyOnWriteArrayList<ConnectionCreationListener>();
    /**
     * One listener has at most one filter. ConcurrentHashMap rejects null keys, hence the null
     * checks in add and remove. The order in which listeners are reached is not defined.
     */
    protected final Map<PacketListener, ListenerWrapper> packetListeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();

    protected ConnectionConfiguration config;

    protected Connection(ConnectionConfiguration config) {
        this.config = config;
    }

    public ConnectionConfiguration getConfiguration() {
        return config;
    }

    public abstract boolean isConnected();

    public abstract void sendPacket(Packet packet);

    public abstract void disconnect();

    public void addConnectionListener(ConnectionListener listener) {
        // The contains check keeps a listener from being called twice per event; null is ignored.
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public Collection<ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    public void addConnectionCreationListener(ConnectionCreationListener listener) {
        if (listener != null && !creationListeners.contains(listener)) {
            creationListeners.add(listener);
        }
    }

    public void removeConnectionCreationListener(ConnectionCreationListener listener) {
        creationListeners.remove(listener);
    }

    /**
     * Adding a listener again replaces its filter.
     */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        // put replaces any earlier wrapper, so adding L with filter A and then with filter B
        // leaves only B.
        packetListeners.put(listener, new ListenerWrapper(listener, filter));
    }

    public void removePacketListener(PacketListener listener) {
        if (listener != null) {
            packetListeners.remove(listener);
        }
    }

    public Map<PacketListener, ListenerWrapper> getPacketListeners() {
        return packetListeners;
    }

    /**
     * Hands the packet to every listener whose filter accepts it. One listener throwing does not
     * keep the packet from the others.
     */
    protected void deliverPacket(Packet packet) {
        // Runs on the caller's thread; each wrapper applies its own filter before calling its
        // listener.
        for (ListenerWrapper wrapper : packetListeners.values()) {
            try {
                wrapper.notifyListener(packet);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each connection listener gets connetionSuccess, then reconnectionSuccessful when
     * reconnection is true. Only after that is every creation listener called with this
     * connection.
     */
    protected void fireConnectionSuccess(boolean reconnection) {
        for (ConnectionListener listener : connectionListeners) {
            listener.connetionSuccess();
            if (reconnection) {
                listener.reconnectionSuccessful();
            }
        }
        for (ConnectionCreationListener listener : creationListeners) {
            listener.connectionCreated(this);
        }
    }

    protected void fireConnectionClosed() {
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosed();
        }
    }

    protected void fireConnectionClosedOnError(Exception e) {
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosedOnError(e);
        }
    }

    /**
     * A packet listener together with its filter.
     */
    public static class ListenerWrapper {
        private final PacketListener listener;
        private final PacketFilter filter;

        public ListenerWrapper(PacketListener listener, PacketFilter filter) {
            this.listener = listener;
            this.filter = filter;
        }

        public void notifyListener(Packet packet) {
            // A null filter accepts every packet.
            if (filter == null || filter.accept(packet)) {
                listener.processPacket(packet);
            }
        }
    }
}
