/*
 * Names each pool thread after its pool type plus a per-factory counter: the first thread of type
 * 0 is FileDownloadManagerThreadPool#0, and any other type uses the version-update prefix.
 */
package app.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    public final int poolType;
    private final AtomicInteger threadCount = new AtomicInteger(0);

    public NamedThreadFactory(int poolType) {
        this.poolType = poolType;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.poolType) {
            case 0:
                return new Thread(runnable, "FileDownloadManagerThreadPool#" + threadCount.getAndIncrement());
            default:
                return new Thread(runnable, "FileVersonUpdateDownloadManagerThreadPool#" + threadCount.getAndIncrement());
        }
    }
}
