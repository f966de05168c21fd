/*
 * Client side of a binder interface. Each method writes the service descriptor into a fresh data
 * parcel, sends a numbered transaction to the wrapped binder, rethrows any exception the service
 * wrote into the reply, and then reads one result. Code 1 yields a string ID, and code 2 yields an
 * int that becomes a boolean. The data parcel is recycled in finally. The reply is recycled after
 * its result is read, or when a runtime exception escapes the transaction.
 */
package app.adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 广告 ID 服务 binder 代理：得到 adid、is_lat。
 */
public final class AdvertisingIdProxy implements AdvertisingIdService, IInterface {

    private final IBinder binder;

    AdvertisingIdProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * transact code=1：拿出广告 ID。
     */
    public String getAdvertisingId() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(1, data, reply, 0);
            // readException must run before the result is read, so a failure written by the
            // service is rethrown instead of being read as data.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    /**
     * transact code=2：拿 is_lat（用户是否关掉了个性化广告）。
     */
    public boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        int flags = AdIdConstants.FLAGS_NONE;
        data.writeInt(1);
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(2, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        // Any nonzero reply int means true, so 1 gives true and 0 gives false.
        boolean limited = reply.readInt() != 0;
        reply.recycle();
        return limited;
    }
}
