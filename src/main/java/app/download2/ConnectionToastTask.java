/*
 * Shows a connection-problem toast when run. DownloadController.startDownload posts one to the
 * application handler with kind 0, 1 or 2 from its three offline branches, and any other kind
 * shows the storage-space message instead.
 */
package app.download2;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.util.ToastUtils;

final class ConnectionToastTask implements Runnable {
    public final int kind;
    final Object controller;

    public ConnectionToastTask(Object controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    public final void run() {
        int kind = this.kind;
        Object controller = this.controller;
        // Kinds 0, 1 and 2 show the same short toast, and each one needs controller to be a
        // non-null DownloadController, since the cast or getClass() throws otherwise.
        switch (kind) {
            case 0:
                ((DownloadController) controller).getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            case 1:
                ((DownloadController) controller).getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            case 2:
                ((DownloadController) controller).getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            default:
                Toast.makeText(MPREpubReader.getInstance().getApplicationContext(),
                        MPREpubReader.getInstance().getString(
                                R.string.sdcard_unavailablespace), Toast.LENGTH_SHORT)
                        .show();
                return;
        }
    }
}
