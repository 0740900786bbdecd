package com.lanririo.guimi.remote;

/**
 * Told each time a {@link Connection} has been opened (first connect and every reconnect).
 */
public interface ConnectionCreationListener {

    void connectionCreated(Connection connection);
}
