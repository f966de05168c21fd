/*
 * Makes low-priority daemon threads named after the connection item they serve, so these threads
 * never keep the JVM from exiting and give way to other work.
 */
package com.lorvolin.mprepubreader.im.connection;

import java.util.concurrent.ThreadFactory;

final class ConnectionItemThreadFactory implements ThreadFactory {

    final ConnectionItem connectionItem;

    ConnectionItemThreadFactory(ConnectionItem Item) {
        this.connectionItem = Item;
    }

    // 创建一个独立的线程来处理当前的连接
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread =
                new Thread(runnable, "Connection thread for " + connectionItem);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        return thread;
    }
}
