package com.lanririo.guimi.remote;

import com.lanririo.guimi.event.XmppConnectEvent;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * TCP link to the control server. The wire format is one JSON object per line, UTF-8, in both
 * directions ({@link Packet#toByteBuffer()} writes it, {@link PacketParserUtils} reads it).
 * <p>
 * connect() returns at once: the socket is opened on a background thread and the listeners are
 * told the outcome (connetionSuccess / connectionCreated, or connectionClosedOnError). While the
 * link is up an {@code alive} packet is sent every heart-beat interval. With ackEnable the link is
 * also dropped when nothing has come from the server for the pair-beat interval. Incoming packets
 * are handed to the packet listeners, in order, on one listener thread. Each change of the link
 * state is also posted on the EventBus as an {@link XmppConnectEvent}.
 */
public class XMPPConnection extends Connection {

    private static final String TAG = "XMPPConnection";

    private final Object lock = new Object();
    private final ExecutorService connectExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("xmpp-connect"));
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("xmpp-listener"));
    private final ScheduledExecutorService beatExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("xmpp-beat"));

    /** The open link, or null. Guarded by lock. */
    private Link link;
    /** Bumped by disconnect(), so a connect still in progress is dropped. Guarded by lock. */
    private int generation;
    /** Set when the last link broke or could not be opened: the next success is a reconnection. */
    private boolean lostOnError;
    /** When set, incoming packets of another session are dropped. */
    private volatile String activeSession;

    public XMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    /**
     * Opens the link to the configured server. If a link to the same server is already up it is
     * kept; a link to another server is closed first.
     */
    public void connect(final ConnectionConfiguration configuration, final boolean ackEnable) {
        final int gen;
        synchronized (lock) {
            gen = generation;
        }
        connectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                open(configuration, ackEnable, gen);
            }
        });
    }

    private void open(ConnectionConfiguration configuration, boolean ackEnable, int gen) {
        Link old;
        synchronized (lock) {
            if (gen != generation) {
                return;
            }
            if (link != null && link.alive && configuration.sameServer(link.configuration)) {
                link.ackEnable = ackEnable;
                return;
            }
            old = link;
            link = null;
        }
        if (old != null) {
            old.close();
            fireConnectionClosed();
            postState(false);
        }
        this.config = configuration;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(configuration.getHost(), configuration.getPort()),
                    ConnectionConfiguration.CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            closeQuietly(socket);
            LogUtils.log(TAG, "connect to " + configuration + " failed: " + e);
            synchronized (lock) {
                lostOnError = true;
            }
            fireConnectionClosedOnError(e);
            return;
        }
        Link newLink = new Link(socket, configuration, ackEnable);
        boolean reconnection;
        synchronized (lock) {
            if (gen != generation) {
                // disconnect() was called while the socket was being opened
                closeQuietly(socket);
                return;
            }
            link = newLink;
            reconnection = lostOnError;
            lostOnError = false;
        }
        LogUtils.log(TAG, "connected to " + configuration);
        newLink.start();
        postState(true);
        fireConnectionSuccess(reconnection);
    }

    @Override
    public boolean isConnected() {
        Link l = link;
        return l != null && l.alive;
    }

    /**
     * Queues the packet for writing. Dropped when the link is down.
     */
    @Override
    public void sendPacket(Packet packet) {
        Link l = link;
        if (packet != null && l != null && l.alive) {
            l.queue.offer(packet);
        }
    }

    /**
     * Closes the link on request. Listeners get connectionClosed().
     */
    @Override
    public void disconnect() {
        Link old;
        synchronized (lock) {
            generation++;
            old = link;
            link = null;
            lostOnError = false;
        }
        if (old != null) {
            old.close();
            fireConnectionClosed();
            postState(false);
        }
    }

    /**
     * Limits incoming packets to one session id; null lets every packet through.
     */
    public void setActiveSession(String sessionId) {
        this.activeSession = sessionId;
    }

    public String getActiveSession() {
        return activeSession;
    }

    private boolean inActiveSession(Packet packet) {
        String session = activeSession;
        return session == null || packet.getSessionId() == null || session.equals(packet.getSessionId());
    }

    private void onLinkError(Link l, Exception e) {
        synchronized (lock) {
            if (link != l) {
                return;
            }
            link = null;
            lostOnError = true;
        }
        LogUtils.log(TAG, "connection lost: " + e);
        l.close();
        fireConnectionClosedOnError(e);
        postState(false);
    }

    private void onPacket(final Packet packet) {
        if (!inActiveSession(packet)) {
            LogUtils.log(TAG, "drop packet of session " + packet.getSessionId());
            return;
        }
        listenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliverPacket(packet);
            }
        });
    }

    private void postState(boolean connected) {
        EventBus.getDefault().post(new XmppConnectEvent(connected));
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * One open socket with its reader, writer and heart beat.
     */
    private class Link {
        final Socket socket;
        final ConnectionConfiguration configuration;
        final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();
        volatile boolean ackEnable;
        volatile boolean alive = true;
        volatile long lastReceived = System.currentTimeMillis();
        private Thread reader, writer;
        private ScheduledFuture<?> beat;

        Link(Socket socket, ConnectionConfiguration configuration, boolean ackEnable) {
            this.socket = socket;
            this.configuration = configuration;
            this.ackEnable = ackEnable;
        }

        void start() {
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, "xmpp-reader");
            reader.setDaemon(true);
            writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeLoop();
                }
            }, "xmpp-writer");
            writer.setDaemon(true);
            reader.start();
            writer.start();
            long interval = configuration.getHeartBeatInterval();
            beat = beatExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    heartBeat();
                }
            }, interval, interval, TimeUnit.MILLISECONDS);
        }

        void readLoop() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while (alive && (line = in.readLine()) != null) {
                    lastReceived = System.currentTimeMillis();
                    line = line.trim();
                    if (line.length() == 0) {
                        continue;
                    }
                    Packet packet;
                    try {
                        packet = PacketParserUtils.parsePacket(line);
                    } catch (Exception e) {
                        LogUtils.log(TAG, "unreadable packet: " + line);
                        continue;
                    }
                    onPacket(packet);
                }
                if (alive) {
                    onLinkError(this, new EOFException("server closed the connection"));
                }
            } catch (IOException e) {
                if (alive) {
                    onLinkError(this, e);
                }
            }
        }

        void writeLoop() {
            try {
                OutputStream out = socket.getOutputStream();
                while (alive) {
                    Packet packet = queue.take();
                    if (!alive) {
                        break;
                    }
                    ByteBuffer buf = packet.toByteBuffer();
                    byte[] bytes = new byte[buf.remaining()];
                    buf.get(bytes);
                    if (bytes.length > 0) {
                        out.write(bytes);
                        out.flush();
                    }
                }
            } catch (InterruptedException ignored) {
                // closed
            } catch (IOException e) {
                if (alive) {
                    onLinkError(this, e);
                }
            }
        }

        void heartBeat() {
            if (!alive) {
                return;
            }
            if (ackEnable && System.currentTimeMillis() - lastReceived > ConnectionConfiguration.getPairBeatInterval()) {
                onLinkError(this, new SocketTimeoutException("no pair beat for "
                        + ConnectionConfiguration.getPairBeatInterval() + " ms"));
                return;
            }
            Packet alivePacket = new Packet();
            alivePacket.setAction(Packet.Action.alive);
            alivePacket.setTicket(String.valueOf(System.currentTimeMillis()));
            queue.offer(alivePacket);
        }

        void close() {
            alive = false;
            if (beat != null) {
                beat.cancel(false);
            }
            queue.clear();
            closeQuietly(socket);
            if (writer != null) {
                writer.interrupt();
            }
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }
    }
}
