/*
 * Single method that starts an AsyncTask with the given parameters; implementations decide how the
 * task is launched.
 */
package com.lorvolin.codescanner.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}
