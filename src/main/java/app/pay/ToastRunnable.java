/*
 * Shows one of two short toasts when run, chosen by flag: 0 gives not_stroe and any other value
 * gives no_servier_data; callers post it to a handler so that it runs on that handler's thread.
 */
package app.pay;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class ToastRunnable implements Runnable {
    public final int flag;

    public ToastRunnable(int flag) {
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (flag) {
            case 0:

                ToastUtils.show(R.string.not_stroe, Toast.LENGTH_SHORT);
                break;
            default:
                ToastUtils.show(R.string.no_servier_data, Toast.LENGTH_SHORT);
                break;
        }
    }
}
