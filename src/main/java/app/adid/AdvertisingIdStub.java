/*
 * Turns a raw binder into the service interface. A same-process implementation registered under
 * the descriptor is returned as it is, which skips parcels entirely, and any other binder is
 * wrapped in the parceling proxy.
 */
package app.adid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 广告 ID binder stub：asInterface 拿本进程 IInterface 或包成 Proxy。
 */
public abstract class AdvertisingIdStub extends Binder
        implements AdvertisingIdService, IInterface {

    public static AdvertisingIdService asInterface(IBinder binder) {
        IInterface localInterface =
                binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (localInterface instanceof AdvertisingIdService) {
            return (AdvertisingIdService) localInterface;
        }
        return new AdvertisingIdProxy(binder);
    }
}
