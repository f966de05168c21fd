/*
 * Wraps an IBinder for another process. Each call writes the XmppCallback.Desc token and its
 * arguments into a fresh Parcel and calls transact with flag 0, so the caller blocks until the
 * other side replies. readException then rethrows any exception the remote side reported. Both
 * parcels are recycled in finally, even when transact throws.
 */
package xmpp.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

/**
 * Service-side proxy of a client's callback in another process: marshals each call into a blocking
 * transact, the counterpart of XmppCallbackStub.
 */
final class XmppCallbackProxy implements XmppCallback
{
    /**
     * The binder given at construction is the only target of every transact.
     */
    private IBinder remote;

    XmppCallbackProxy(IBinder iBinder)
    {
        remote = iBinder;
    }

    public final IBinder asBinder()
    {
        return remote;
    }

    /**
     * A null message is sent as the flag 0 with no body, so it reaches the other side as null.
     */
    public final void onMessage(Message message) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppCallback.Desc);
            // Same 1/0 presence flag the stub reads before the body.
            if (message != null) {
                data.writeInt(1);
                message.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(MSG_onMessage, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * No arguments follow the interface token; only the transaction code tells the calls apart.
     */
    public final void onDisconnected() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppCallback.Desc);
            remote.transact(MSG_onDisconnected, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
