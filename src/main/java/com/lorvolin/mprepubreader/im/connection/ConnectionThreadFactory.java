/*
 * Makes low-priority daemon threads named after the connection thread's item, which is read again
 * each time a thread is created, so these threads never keep the JVM from exiting.
 */
package com.lorvolin.mprepubreader.im.connection;

import java.util.concurrent.ThreadFactory;

final class ConnectionThreadFactory implements ThreadFactory {

    final ConnectionThread connectionThread;

    ConnectionThreadFactory(ConnectionThread ConnectionThread) {
        this.connectionThread = ConnectionThread;
    }

    // 创建一个独立的线程来处理当前的连接
    @Override
    public Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(runnable,
                "Connection thread for " + connectionThread.connectionItem);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        return thread;
    }
}
