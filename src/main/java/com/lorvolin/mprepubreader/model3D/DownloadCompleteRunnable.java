/*
 * Shows a short download-complete toast; DownloadStateListener posts it to the activity's handler
 * when a download finishes.
 */
package com.lorvolin.mprepubreader.model3D;

import android.widget.Toast;
import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class DownloadCompleteRunnable implements Runnable {
    DownloadCompleteRunnable() {
    }

    @Override
    public final void run() {
        ToastUtils.show(R.string.download_comple, Toast.LENGTH_SHORT);
    }
}
