/*
 * Receives the result of a model load for the activity. On success it closes the loading dialog
 * and passes a non-empty model list to the surface view. On failure it closes the dialog and, once
 * caching has completed, shows a toast; otherwise it runs the activity's failure handler. Mode 0
 * and every other mode run identical code, and url only picks the failure message.
 */
package com.lorvolin.mprepubreader.model3D;

import android.widget.Toast;
import com.lorvolin.mprepubreader.R;

import java.util.List;

import loader.LoadCallback;

import app.util.ToastUtils;

final class ModelLoadCallback implements LoadCallback {
    public final int mode;
    final ModelActivity activity;
    final String url;

    public ModelLoadCallback(ModelActivity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onLoadSucceeded(List list) {
        // Both branches are identical; a null or empty list leaves the surface view unchanged.
        switch (mode) {
            case 0:
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                if (list != null && list.size() > 0) {
                    activity.surfaceView.setModelList(list);
                    return;
                }
                return;
            default:
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                if (list != null && list.size() > 0) {
                    activity.surfaceView.setModelList(list);
                }
                return;
        }
    }

    @Override
    public final void onLoadFailed() {
        switch (mode) {
            case 0:
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                // After caching completes, a url starting with "http", such as an https address,
                // reports a request failure while a local path reports a load failure; neither
                // calls handleLoadFailure.
                if (activity.cacheCompleted) {
                    if (url.startsWith("http")) {
                        ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                // Reached only while cacheCompleted is false.
                activity.handleLoadFailure();
                return;
            default:
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                if (activity.cacheCompleted) {
                    if (url.startsWith("http")) {
                        ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                activity.handleLoadFailure();
                return;
        }
    }
}
