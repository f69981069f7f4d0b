// Stand-in for the host's net.pool.GlobalPoolClient, the connected side of the server pool (the host is not
// available; the stand-in pool works offline and is not one).
package net.pool;

public interface GlobalPoolClient {

    ConnectionHandler getConnectionHandler();

    interface ConnectionHandler {
        void handleDisconnect(boolean reconnect);
    }
}
