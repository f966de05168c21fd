/*
 * Holds one Alipay order string and, when run, performs the SDK payment and sends the resulting
 * key-value map to the given handler as message what 1, so that the handler's thread reads the
 * outcome.
 */
package app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Runs the Alipay payment off the main thread and posts the result map as message 1.
 */
final class AlipayPayRunnable implements Runnable {
    final Activity activity;
    final String payInfo;
    final Handler handler;

    AlipayPayRunnable(Activity activity, Handler handler, String payInfo) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.handler = handler;
    }

    @Override
    public final void run() {
        PayTask alipay = new PayTask(activity);
        // payV2 blocks until the user leaves the payment screen, so run() has to be executed on a
        // worker thread.
        Map<String, String> result = alipay.payV2(payInfo, true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
    }

}
