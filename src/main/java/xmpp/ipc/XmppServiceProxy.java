/*
 * Client side of XmppService for a binder in another process, built by
 * XmppServiceStub.asInterface. Each method obtains data and reply parcels, writes the interface
 * token and then its arguments, and calls transact with the method's code. It then rethrows any
 * exception the service recorded through readException and recycles both parcels in finally. With
 * flags 0 each call waits for the reply. Argument order and codes must match the reads in
 * XmppServiceStub.onTransact; for example, login writes jid, password and resource, which the stub
 * reads back in that order.
 */
package xmpp.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

final class XmppServiceProxy implements XmppService
{
    private IBinder remote;

    XmppServiceProxy(IBinder iBinder)
    {
        remote = iBinder;
    }

    public final IBinder asBinder()
    {
        // Returns the remote binder, so passing this proxy elsewhere passes the underlying service
        // binder.
        return remote;
    }

    public final void connect()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppService.Desc);

            // Code 2 is MSG_connect.
            remote.transact(2,data,reply,0);
            // Reads the header written by the stub's writeNoException and throws if the service
            // wrote an exception instead.
            reply.readException();

        }
        finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }



    public final void disconnect() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppService.Desc);

            // Code 4 is MSG_disconnect.
            remote.transact(4,data,reply,0);
            reply.readException();

        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final String[] splitWords(String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppService.Desc);

            data.writeString(message);
            // Code 5 is MSG_splitWords.
            remote.transact(5,data,reply,0);
            reply.readException();

            // The array is read after the exception header, matching the stub, which writes
            // writeNoException before writeStringArray.
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }

    }

    public final void login(String jid,String password,String resource) throws RemoteException{
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppService.Desc);

            data.writeString(jid);

            data.writeString(password);
            data.writeString(resource);
            // Code 1 is MSG_login; the three strings above are written in the order the stub reads
            // them.
            remote.transact(1,data,reply,0);
            reply.readException();

        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void registerCallback(XmppCallback xmppCallback) throws RemoteException{
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppService.Desc);

            // Writes the callback's binder from asBinder, or a null binder for null, which the
            // stub reads with readStrongBinder.
            data.writeStrongInterface(xmppCallback);
            // Code 3 is MSG_registerCallback.
            remote.transact(3,data,reply,0);
            reply.readException();

        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void sendMessage(Message message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(XmppService.Desc);

            if (message!= null) {


                // A flag of 1 tells the stub a Message parcel follows; 0 below stands for null.
                data.writeInt(1);
                message.writeToParcel(data,0);
            } else {

                data.writeInt(0);
            }

            // Code 6 is MSG_sendMessage.
            remote.transact(6, data, reply, 0);
            reply.readException();

        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
