package android.support.mdroid.cache;

import android.os.AsyncTask;

/**
 * Background task of the image loader that can report progress codes from outside the task (the
 * network download reports its percentage through it).
 */
abstract class ProgressTask extends AsyncTask<Object, Object, Object> {

    final void publishProgress(int code, Object value) {
        super.publishProgress(code, value);
    }

    final void execute(Object param) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, param);
    }

    final boolean cancel() {
        return cancel(true);
    }
}
