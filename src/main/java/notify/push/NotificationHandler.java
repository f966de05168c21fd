/*
 * Handles messages for one of two owners, chosen by type. With type 0 the owner is a
 * LoadMoreListener: message 1 passes it an AppInfo, and message 2 quits its handler thread and
 * finishes the check. Any other type treats the owner as a NotificationSender. In that case
 * message 1 turns a DeepLinkInfo into a shown notification, whose tap opens the scheme link or
 * else an http/https URL.
 */
package notify.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;

import notification.NotificationBuilder;

/**
 * 描述：本地通知消息处理器
 */
final class NotificationHandler extends Handler {
    public final int type;
    final Object owner;

    public NotificationHandler(Object owner, Looper looper, int type) {
        super(looper);
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.type) {
            default:
                super.handleMessage(message);
                if (message.what == 1) {
                    NotificationSender notificationSender = (NotificationSender) this.owner;
                    Context mContext = notificationSender.context;
                    DeepLinkInfo deepLinkInfo = (DeepLinkInfo) message.obj;
                    NotificationBuilder cp = new NotificationBuilder();
                    // 设置 内容
                    cp.setText(deepLinkInfo.getText());

                    Intent intent = null;
                    // 提供Intent URI
                    String scheme = deepLinkInfo.getScheme();
                    // 提供下载网址
                    String url = deepLinkInfo.getUrl();
                    String packageName = deepLinkInfo.getPackageName();
                    // Only hierarchical URIs qualify; an opaque one such as "tel:123" goes
                    // straight to the URL fallback.
                    if (!TextUtils.isEmpty(scheme) && Uri.parse(scheme).isHierarchical()) {// 层次化
                        Uri uri = Uri.parse(scheme);
                        // Intent 使用的action为：查看数据
                        intent = new Intent("android.intent.action.VIEW");
                        // URI 内容
                        intent.setData(uri);
                        if (!TextUtils.isEmpty(packageName)) {
                            intent.setPackage(packageName);
                        }
                    }
                    if (intent != null) {
                        // MATCH_DEFAULT_ONLY keeps only activities that accept the default
                        // category, which startActivity needs; if none resolves, the intent is
                        // dropped in favour of the URL.
                        List<ResolveInfo> mResolveInfos = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (mResolveInfos == null || mResolveInfos.isEmpty()) {
                            intent = null;
                        }
                    }
                    if (intent == null) {

                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            String uriScheme = uri.getScheme();
                            // 只允许 http/https 链接
                            if (uriScheme == null
                                    || (!uriScheme.equalsIgnoreCase("http") && !uriScheme.equalsIgnoreCase("https"))) {
                                uri = null;
                            }

                            if (uri != null) {
                                intent = new Intent("android.intent.action.VIEW");
                                intent.setData(uri);
                            }
                        }
                    }
                    // With no usable link the PendingIntent stays null, and the notification is
                    // still shown, just without a tap action.
                    PendingIntent pi = null;
                    if (intent != null) {
                        // Needed because the activity is launched from a notification, outside any
                        // existing activity task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Request code 0 with FLAG_UPDATE_CURRENT updates a matching existing
                        // PendingIntent instead of creating another.
                        pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    // 设置点击通知时启动的 PendingIntent
                    cp.setContentIntent(pi);
                    cp.setTitle(deepLinkInfo.getTitle());
                    cp.setTicker(deepLinkInfo.getText());
                    cp.build(mContext).show(2);
                }
                return;
            case 0:
                switch (message.what) {
                    default:
                        return;
                    case 1:
                        LoadMoreListener.handleAppInfo((LoadMoreListener) this.owner, (AppInfo) message.obj);
                        return;
                    // Message 2 falls out of the inner switch into the code below; every other
                    // code has already returned.
                    case 2:
                }
                LoadMoreListener listener = (LoadMoreListener) this.owner;
                listener.handlerThread.quit();
                LoadMoreListener.finishCheck(listener);
        }
    }
}
