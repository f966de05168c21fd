package xmpp.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

/**
 * Client-side proxy that marshals each XmppService call into a blocking transact on the remote
 * binder.
 */
final class XmppServiceProxy implements XmppService
{
    private IBinder remote;

    XmppServiceProxy(IBinder iBinder)
    {
        remote = iBinder;
    }

    public final IBinder asBinder()
    {
        return remote;
    }

    public final void connect()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must come first; the stub's enforceInterface rejects the call without it.
            parcel.writeInterfaceToken(XmppService.Desc);

            // Flag 0 makes the call synchronous, so readException can rethrow a remote exception
            // here.
            remote.transact(2,parcel,reply,0);
            reply.readException();

        }
        finally {
            // Both parcels come from a shared pool and are returned even when transact or
            // readException throws.
            reply.recycle();
            parcel.recycle();
        }
    }



    public final void disconnect() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(XmppService.Desc);

            remote.transact(4,parcel,reply,0);
            reply.readException();

        }
        finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    /**
     * Returns whatever array the stub wrote after the no-exception marker; the argument order must
     * match its reads.
     */
    public final String[] splitWords(String message) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(XmppService.Desc);

            parcel.writeString(message);
            remote.transact(5,parcel,reply,0);
            reply.readException();

            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            parcel.recycle();
        }

    }

    /**
     * The three strings are read back by the stub in the same order, so their order here is part
     * of the protocol.
     */
    public final void login(String jid,String password,String resource) throws RemoteException{
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(XmppService.Desc);

            parcel.writeString(jid);

            parcel.writeString(password);
            parcel.writeString(resource);
            remote.transact(1,parcel,reply,0);
            reply.readException();

        }
        finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    public final void registerCallback(XmppCallback xmppCallback) throws RemoteException{
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(XmppService.Desc);

            // Sends the callback as a binder so the service can call back into this process.
            parcel.writeStrongInterface(xmppCallback);
            remote.transact(3,parcel,reply,0);
            reply.readException();

        }
        finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    public final void sendMessage(Message message) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(XmppService.Desc);

            // Writes a 1/0 presence flag before the body so null can be sent; the stub reads the
            // flag first.
            if (message!= null) {


                parcel.writeInt(1);
                message.writeToParcel(parcel,0);
            } else {

                parcel.writeInt(0);
            }

            remote.transact(6, parcel, reply, 0);
            reply.readException();

        }
        finally {
            reply.recycle();
            parcel.recycle();
        }
    }
}
