/*
 * Creates pool threads named httpThreadPool#0, httpThreadPool#1 and so on; the AtomicInteger keeps
 * the numbers distinct when threads are created concurrently.
 */
package http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class HttpThreadFactory
        implements ThreadFactory
{
    // numbers the threads of the pool
    private final AtomicInteger integer = new AtomicInteger(0);

    public final Thread newThread(Runnable runnable)
    {
        return new Thread(runnable, new StringBuilder("httpThreadPool#").append(integer.getAndIncrement()).toString());
    }
}
