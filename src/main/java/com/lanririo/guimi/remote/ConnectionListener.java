package com.lanririo.guimi.remote;

/**
 * Told about the life of a {@link Connection}. The calls come from the connection's own threads.
 */
public interface ConnectionListener {

    /**
     * The connection was closed on request (disconnect()).
     */
    void connectionClosed();

    /**
     * The connection could not be opened, or it broke: read/write error, the server closed the
     * socket, or no pair beat came back in time.
     */
    void connectionClosedOnError(Exception e);

    /**
     * A connection was opened again after it had broken.
     */
    void reconnectionSuccessful();

    /**
     * The socket is open and packets can be sent.
     */
    void connetionSuccess();
}
