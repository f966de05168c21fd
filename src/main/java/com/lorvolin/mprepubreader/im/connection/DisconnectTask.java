package com.lorvolin.mprepubreader.im.connection;

import org.jivesoftware.smack.Connection;

/**
 * Closes the item's current connection on its own named thread so the caller does not block on
 * network shutdown.
 */
final class DisconnectTask extends Thread {

    public final int mode;
    final ConnectionItem connectionItem;

    public DisconnectTask(ConnectionItem Item, String name, int mode) {
        super(name);

        this.mode = mode;
        this.connectionItem = Item;
    }

    @Override
    public final void run() {
        ConnectionThread connectionThread = connectionItem.connectionThread;

        // Mode 0 keeps reconnection allowed unless the network is unavailable; every other mode
        // always turns reconnection off.
        switch (mode) {
            case 0:
                if (connectionThread != null) {
                    final Connection connection = connectionThread.getXMPPConnection();

                    if (connection != null) {
                        // A RuntimeException from disconnect ends the task quietly, and
                        // reconnection is then left as it was.
                        try {
                            connection.disconnect();
                            // Reconnection is only turned off when no network is available
                            if (NetworkManager.getInstance().getState() == NetworkState.unavailable) {
                                connectionThread.configuration.setReconnectionAllowed(false);
                            }
                        } catch (RuntimeException e) {
                            return;
                        }
                    }
                }
                return;
            default:
                if (connectionThread != null) {
                    final Connection connection = connectionThread.getXMPPConnection();

                    if (connection != null) {
                        try {
                            connectionThread.configuration.setReconnectionAllowed(false);
                            // a sign-in under way comes up unavailable, so the server keeps the user's stored messages
                            // for the next connection; one that has announced itself reads them as it closes (shutdown)
                            connectionThread.configuration.setSendPresence(false);
                            // closed by the connection's own thread after the step under way: a connection still
                            // connecting was not closed here, then signed in beside the next one as the same resource
                            connectionThread.run(4);
                        } catch (RuntimeException e) {
                            return;
                        }
                    }
                }
                return;
        }
    }

}
