/*
 * Shows a download-status toast when run on the handler it is posted to; DownloadController posts
 * kind 0 when a download has been handed off. Kind 0 uses the start text and any other kind the
 * pause text, each followed by the file name when one is given.
 */
package app.download2;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.util.ToastUtils;

//下载状态
final class StatusToastTask implements Runnable {
    public final int kind;
    final DownloadController controller;
    final String fileName;

    public StatusToastTask(DownloadController controller, String fileName, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.fileName = fileName;
    }

    public final void run() {
        int kind = this.kind;
        DownloadController controller = this.controller;
        String temp = this.fileName;
        // A null or empty name shows the resource text alone. controller must be non-null, since
        // getClass() throws otherwise.
        switch (kind) {
            case 0:
                if (!TextUtils.isEmpty(temp)) {
                    String start = MPREpubReader.getInstance().getString(R.string.start_download) + temp;
                    controller.getClass();
                    ToastUtils.show(start);
                } else {
                    controller.getClass();
                    ToastUtils.show(R.string.start_download, Toast.LENGTH_SHORT);
                }
                return;
            default:
                if (!TextUtils.isEmpty(temp)) {
                    String pause = MPREpubReader.getInstance().getString(R.string.down_status_pause) + temp;
                    controller.getClass();
                    ToastUtils.show(pause);
                } else {
                    controller.getClass();
                    ToastUtils.show(R.string.down_status_pause, Toast.LENGTH_SHORT);
                }
        }
    }
}
