/*
 * Starts the task with AsyncTask.execute and passes the parameters straight through to the task,
 * with no other scheduling.
 */
package com.lorvolin.codescanner.common.executor;

import android.os.AsyncTask;

public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
    task.execute(args);
  }

}
