/*
 * Observes the stream that yields the model source and starts loading. On each value it attaches a
 * new ActivityHelper as the surface view's model source and, when tempPath is set, runs two
 * FileLoadTasks on the shared thread pool. An error shows a request-failure toast and closes the
 * loading dialog; subscription and completion events are ignored.
 */
package com.lorvolin.mprepubreader.model3D;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.model3d.ActivityHelper;
import app.scene.FileLoadTask;

import app.util.ToastUtils;

final class ModelSubscriber implements Observer {
    final ModelActivity activity;

    ModelSubscriber(ModelActivity modelActivity) {
        this.activity = modelActivity;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onError(Throwable th) {
        ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
        ModelActivity modelActivity = this.activity;
        if (modelActivity.loadingDialog != null && modelActivity.loadingDialog.isShowing()) {
            modelActivity.loadingDialog.dismiss();
        }
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onNext(Object value) {
        String path = (String) value;
        ModelActivity modelActivity = this.activity;
        modelActivity.modelSource = new ActivityHelper(modelActivity);
        modelActivity.surfaceView.setModelSource(modelActivity.modelSource);
        // tempPath is set by ModelUrlConsumer; while it is null no task starts, though the model
        // source has already been replaced.
        if (modelActivity.tempPath == null) {
            ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
            return;
        }
        // The two tasks differ only in the boolean flag and the callback mode, 0 and 1; both
        // handles are kept on the activity.
        FileLoadTask task = new FileLoadTask(modelActivity, modelActivity.tempPath, false, new ModelZipDownloader(this, 0));
        modelActivity.objLoadTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        task = new FileLoadTask(modelActivity, modelActivity.tempPath, true, new ModelZipDownloader(this, 1));
        modelActivity.auxLoadTask = task;
        modelActivity.auxLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
