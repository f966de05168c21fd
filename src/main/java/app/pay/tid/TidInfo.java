package app.pay.tid;

import android.content.Context;

import app.util.StorageSpaceUtil;

/**
 * The terminal id and client key the cashier server gave this install, read from the payment
 * settings; empty until the server has issued them.
 */
public final class TidInfo {
    public String tid;
    public String clientKey;

    public static TidInfo load(Context context) {
        TidInfo info = new TidInfo();
        info.tid = StorageSpaceUtil.getSettingValue(context, "tidinfo_tid");
        info.clientKey = StorageSpaceUtil.getSettingValue(context, "tidinfo_client_key");
        return info;
    }
}
