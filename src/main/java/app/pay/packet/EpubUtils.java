package app.pay.packet;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

import app.pay.config.AlipayConfig;
import app.pay.context.PayContext;
import app.pay.request.ActivityClickListener;
import app.settings.AppHelper;

/**
 * Helpers of the Alipay cashier packets.
 */
public final class EpubUtils {
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Uploads one statistics record and drops it from the queue; false when it could not be sent,
     * so it stays queued.
     */
    public static boolean verify(Context context, String record) {
        try {
            new ActivityClickListener(2).sendPacket(null, context, record, AlipayConfig.logGateway, true);
            StatusBarUtils.removeRecordsByValue(context, record);
            return true;
        } catch (Throwable e) {
            AppHelper.logThrowable(e);
            return false;
        }
    }

    /** A random key of the given length for one packet. */
    public static String generateKey(int length) {
        StringBuilder key = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /** Whether one of the given Alipay wallet packages is installed. */
    public static boolean hasAlipay(PayContext payContext, Context context, Object packages, boolean checkSignature) {
        for (String name : (String[]) packages) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
