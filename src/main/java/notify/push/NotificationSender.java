/*
 * Queues a DeepLinkInfo on a main-looper NotificationHandler, so the notification appears after
 * the info's delay.
 */
package notify.push;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

/**
 * 描述：本地通知消息发送者
 */
final class NotificationSender {
    Context context;
    private NotificationHandler handler;

    /**
     * 构造函数
     */
    public NotificationSender(Context context) {
        this.context = context.getApplicationContext();
        // Type 1 selects the handler's notification branch.
        this.handler = new NotificationHandler(this, this.context.getMainLooper(), 1);
    }

    public final void send(DeepLinkInfo deepLinkInfo) {
        if (deepLinkInfo == null)
            return;

        String text = deepLinkInfo.getText();
        // Info without text or without a scheme is dropped, even when it has a URL.
        if ((TextUtils.isEmpty(text)) || (TextUtils.isEmpty(deepLinkInfo.getScheme())))
            return;

        Message message =  handler.obtainMessage();
        message.what = 1;
        message.obj = deepLinkInfo;
        // The delay is in milliseconds; 0 posts the message at once.
        handler.sendMessageDelayed(message, deepLinkInfo.getDelay());
    }
}
