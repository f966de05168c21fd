/*
 * Runnable that shows a short toast, with the text chosen by the code fixed at construction. Code
 * 0 shows the network-error string. Codes 1 and 3 through 6 show the check-connection string. Code
 * 2 and any other value show the load_down_do string.
 */
package download.ui;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class ToastRunnable implements Runnable {
    /**
     * Set once in the constructor; only this value decides which string run shows.
     */
    public final int code;
    final BookDownloadManager manager;

    public ToastRunnable(BookDownloadManager manager, int i) {
        this.code = i;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
                return;
            case 1:
                this.manager.getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            case 2:
                this.manager.getClass();
                ToastUtils.show(R.string.load_down_do, Toast.LENGTH_SHORT);
                return;
            case 3:
                this.manager.getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            case 4:
                this.manager.getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            case 5:
                this.manager.getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            case 6:
                this.manager.getClass();
                ToastUtils.show(R.string.check_connection, Toast.LENGTH_SHORT);
                return;
            // Negative codes and codes above 6 land here and share code 2's message.
            default:
                this.manager.getClass();
                ToastUtils.show(R.string.load_down_do, Toast.LENGTH_SHORT);
        }
    }
}
