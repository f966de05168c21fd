package app.pay.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import app.pay.context.PayContext;
import app.pay.global.GlobalContext;
import app.pay.keys.ServerKeys;
import app.pay.tid.TidInfo;
import app.util.StorageSpaceUtil;

/**
 * Describes this device to the cashier server.
 */
public final class DeviceInfo {
    public static DeviceInfo instance;

    /** OS, model, locale and terminal id; a config request is marked so the server answers it. */
    public String getUserAgent(PayContext payContext, TidInfo tidInfo, boolean configRequest) {
        return "Msp (Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + Locale.getDefault()
                + ";" + (tidInfo.tid == null ? "" : tidInfo.tid) + (configRequest ? ";config" : "") + ")";
    }

    /** The app the payment comes from. */
    public static String getPa(Context context) {
        return context.getPackageName();
    }

    /** Keeps the key the server sent for the next packets. */
    public static void savePublicKey(String key) {
        ServerKeys.publicKey = key;
        StorageSpaceUtil.saveSetting(GlobalContext.getInstance().context, "public_key", key);
    }
}
