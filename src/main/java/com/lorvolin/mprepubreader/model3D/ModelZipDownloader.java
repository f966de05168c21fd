/*
 * Serves as both an RxJava mapping function and a model-load callback, keyed by a mode and a
 * holder object. As a function it writes a downloaded response body to temp.zip under the
 * activity's temp model directory and returns that path. As a callback for ModelSubscriber's two
 * FileLoadTasks, it closes the loading dialog and either hands the loaded models to the surface
 * view or reports the failure. The holder is read as a ModelActivity in apply and as a
 * ModelSubscriber in the callbacks, so it must match the role the instance plays.
 */
package com.lorvolin.mprepubreader.model3D;


import android.widget.Toast;
import com.lorvolin.mprepubreader.R;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import loader.LoadCallback;

import app.util.ToastUtils;

final class ModelZipDownloader implements LoadCallback, Function {
    public final int mode;
    final Object holder;

    public ModelZipDownloader(Object holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    // Writes the response body to temp.zip in the model directory and returns the file path.
    @Override
    public final Object apply(Object obj) {
        ModelActivity activity = (ModelActivity) this.holder;
        InputStream byteStream = ((ResponseBody) obj).byteStream();
        File file = new File(android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(new StringBuilder().append(activity.tempObjDir), File.separator, "temp.zip"));
        FileOutputStream fileOutputStream = null;
        try {
            // Parent directories are created only when the file is missing; an existing file is
            // kept and FileOutputStream truncates it, so each call replaces the previous archive.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            byte[] bArr = new byte[2048];
            while (true) {
                int read = byteStream.read(bArr);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping the IOException in a RuntimeException lets it leave apply, and the RxJava
            // pipeline then delivers it to its onError.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed whether the copy succeeds or not; an IOException while
            // closing is only logged.
            try {
                byteStream.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    @Override
    public final void onLoadFailed() {
        int i = this.mode;
        Object holder = this.holder;
        // Mode 0 and every other mode run the same code.
        switch (i) {
            case 0: {
                ModelActivity activity = ((ModelSubscriber) holder).activity;
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                // With an http tempPath and cacheCompleted true, both toasts appear: request_fail
                // first, then load_fail.
                if (activity.tempPath != null && activity.tempPath.startsWith("http")) {
                    ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                }
                if (activity.cacheCompleted) {
                    ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
                    return;
                }
                // Reached only while cacheCompleted is false; the request_fail toast above may
                // already have been shown.
                activity.handleLoadFailure();
                return;
            }
            default: {
                ModelActivity activity = ((ModelSubscriber) holder).activity;
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                if (activity.tempPath != null && activity.tempPath.startsWith("http")) {
                    ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                }
                if (activity.cacheCompleted) {
                    ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
                    return;
                }
                activity.handleLoadFailure();
                return;
            }
        }
    }

    @Override
    public final void onLoadSucceeded(List models) {
        int i = this.mode;
        Object holder = this.holder;
        // Both branches are identical apart from their case label.
        switch (i) {
            case 0: {
                ModelSubscriber modelSubscriber = (ModelSubscriber) holder;
                if (modelSubscriber.activity.loadingDialog != null && modelSubscriber.activity.loadingDialog.isShowing()) {
                    modelSubscriber.activity.loadingDialog.dismiss();
                }
                // When setModelList returns false the list is cleared; a null or empty list is
                // left as it is.
                if (models != null && models.size() > 0 && !modelSubscriber.activity.surfaceView.setModelList(models)) {
                    models.clear();
                    return;
                }
                return;
            }
            default: {
                ModelSubscriber modelSubscriber = (ModelSubscriber) holder;
                if (modelSubscriber.activity.loadingDialog != null && modelSubscriber.activity.loadingDialog.isShowing()) {
                    modelSubscriber.activity.loadingDialog.dismiss();
                }
                if (models != null && models.size() > 0 && !modelSubscriber.activity.surfaceView.setModelList(models)) {
                    models.clear();
                    return;
                }
                return;
            }
        }
    }
}
