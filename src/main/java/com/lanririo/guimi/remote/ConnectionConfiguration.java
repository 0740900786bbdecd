package com.lanririo.guimi.remote;

/**
 * Where the control server is and how the link is kept alive. All intervals are milliseconds.
 * <p>
 * The heart beat is the interval at which the client sends an {@code alive} packet. The pair beat
 * is how long the client waits for any packet from the server before it treats the link as dead
 * (only when the connection was opened with ackEnable).
 */
public class ConnectionConfiguration {

    public static int DEFAULT_HEARTBEAT_INTERVAL = 30 * 1000;
    public static int DEFAULT_TIMEOUT = 90 * 1000;
    /** Time allowed for the TCP connect itself. */
    public static final int CONNECT_TIMEOUT = 10 * 1000;

    /** Heart beat used by configurations built without one (set from the server config). */
    private static int defaultHeartBeatInterval = DEFAULT_HEARTBEAT_INTERVAL;
    private static int pairBeatInterval = DEFAULT_TIMEOUT;

    private final String host;
    private final int port;
    private final int heartBeatInterval;

    private ConnectionConfiguration(Builder builder) {
        this.host = builder.host;
        this.port = builder.port;
        this.heartBeatInterval = builder.heartBeatInterval > 0 ? builder.heartBeatInterval : defaultHeartBeatInterval;
    }

    public static void setHeartBeatInterval(int interval) {
        if (interval > 0) {
            defaultHeartBeatInterval = interval;
        }
    }

    public static void setPairBeatInterval(int interval) {
        if (interval > 0) {
            pairBeatInterval = interval;
        }
    }

    public static int getPairBeatInterval() {
        return pairBeatInterval;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getHeartBeatInterval() {
        return heartBeatInterval;
    }

    /**
     * Same server: same host and port.
     */
    boolean sameServer(ConnectionConfiguration other) {
        return other != null && port == other.port && (host == null ? other.host == null : host.equals(other.host));
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }

    public static class Builder {
        private String host;
        private int port;
        private int heartBeatInterval;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setHeartBeatInterval(int heartBeatInterval) {
            this.heartBeatInterval = heartBeatInterval;
            return this;
        }

        public ConnectionConfiguration build() {
            return new ConnectionConfiguration(this);
        }
    }
}
