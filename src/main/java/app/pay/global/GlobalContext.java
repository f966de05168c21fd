package app.pay.global;

import android.content.Context;
import android.provider.Settings;

import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * The application context the Alipay cashier code works in.
 */
public final class GlobalContext {
    private static GlobalContext instance;
    public Context context;

    public static synchronized GlobalContext getInstance() {
        if (instance == null) {
            instance = new GlobalContext();
            instance.context = MPREpubReader.getInstance();
        }
        return instance;
    }

    /** The device id sent with each packet. */
    public String getUtdid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
