package com.lanririo.guimi.util;

/**
 * Address of the control server (the socket that {@code remote.XMPPConnection} opens).
 * <p>
 * Defaults to this machine. A run or a test points it elsewhere with the system properties
 * {@code guimi.control.host} and {@code guimi.control.port}, read each time, so they can be set
 * after start-up and take effect on the next connect.
 */
public class IPListUtils {

    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 9527;

    private static class IPListUtilsHolder {
        static final IPListUtils INSTANCE = new IPListUtils();
    }

    public static IPListUtils getInstance() {
        return IPListUtilsHolder.INSTANCE;
    }

    private IPListUtils() {
    }

    public String getHost() {
        String host = System.getProperty("guimi.control.host");
        return (host == null || host.trim().length() == 0) ? DEFAULT_HOST : host.trim();
    }

    public int getPort() {
        String port = System.getProperty("guimi.control.port");
        if (port != null) {
            try {
                int value = Integer.parseInt(port.trim());
                if (value > 0 && value < 65536) {
                    return value;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return DEFAULT_PORT;
    }
}
