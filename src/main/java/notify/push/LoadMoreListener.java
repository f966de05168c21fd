package notify.push;

import android.content.pm.PackageManager;
import android.os.HandlerThread;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：应用信息检查：NotificationHandler（type 0）在 handlerThread 上逐条交来推送所列的应用，
 * 消息 2 时线程退出，检查结束
 */
final class LoadMoreListener {
    final HandlerThread handlerThread = new HandlerThread("AppInfoCheck");
    /**
     * Apps a push names that are not installed at its version or newer; complete once checked is set.
     */
    final List<AppInfo> missingApps = new ArrayList<>();
    volatile boolean checked;

    static void handleAppInfo(LoadMoreListener listener, AppInfo appInfo) {
        List<String> packages = appInfo.getPackages();
        if (packages != null) {
            PackageManager pm = MPREpubReader.getInstance().getPackageManager();
            for (String pkg : packages) {
                try {
                    // Any one listed package at the asked version or newer counts as installed.
                    if (pm.getPackageInfo(pkg, 0).versionCode >= appInfo.getVersionCode()) {
                        return;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        listener.missingApps.add(appInfo);
    }

    static void finishCheck(LoadMoreListener listener) {
        listener.checked = true;
    }
}
