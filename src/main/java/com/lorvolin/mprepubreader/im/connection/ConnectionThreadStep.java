/*
 * Runs one numbered stage of a connection thread's life: 0 connects, 1 handles being connected, 2
 * does nothing, 3 authorizes, 4 shuts down, and any other number closes the connection item.
 */
package com.lorvolin.mprepubreader.im.connection;

final class ConnectionThreadStep implements Runnable {

    final ConnectionThread connectionThread;
    public final int step;

    public ConnectionThreadStep(ConnectionThread ConnectionThread, int step) {
        this.step = step;
        this.connectionThread = ConnectionThread;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                // initialize connection
                connectionThread.connect();
                break;
            case 1:
                connectionThread.onConnected();
                break;
            case 2:
                // nothing to do at this step
                break;
            case 3:
                connectionThread.authorization();
                break;
            case 4:
                connectionThread.shutdown();
                break;
            // Any step outside 0 to 4, such as -1 or 5, lands here.
            default:
                connectionThread.connectionItem.onClose();
                break;
        }
    }
}
