/*
 * Runs each task immediately on the calling thread, using one shared instance.
 */
package app.analytics;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    static final Executor INSTANCE = new DirectExecutor();

    @Override  // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Any exception from the task reaches the caller.
        runnable.run();
    }
}
