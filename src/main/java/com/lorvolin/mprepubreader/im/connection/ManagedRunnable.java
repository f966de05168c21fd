/*
 * Wraps a task so that it runs only while the connection item still manages this connection
 * thread; a RuntimeException from the task is logged and reported to the thread as a connection
 * error instead of escaping.
 */
package com.lorvolin.mprepubreader.im.connection;

final class ManagedRunnable implements Runnable {
    final ConnectionThread connectionThread;
    final Runnable task;

    ManagedRunnable(ConnectionThread ConnectionThread, Runnable task) {
        this.connectionThread = ConnectionThread;
        this.task = task;
    }

    @Override
    public final void run() {
        if (!connectionThread.connectionItem.isManaged(connectionThread)) {
            return;
        }

        try {
            task.run();
        } catch (RuntimeException e) {
            LogManager.exception(connectionThread.connectionItem, e);
            connectionThread.connectionClosedOnError(e);
        }
    }
}
