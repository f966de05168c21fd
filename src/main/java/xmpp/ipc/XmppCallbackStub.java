/*
 * Receiving side of XmppCallback. It unpacks incoming transactions and dispatches them to the
 * subclass's onMessage or onDisconnected, then writes the reply header. Registering itself with
 * attachInterface lets callers in the same process get this object back from queryLocalInterface
 * and call it directly. Codes outside the two methods and the interface query are passed to
 * Binder's default handling.
 */
package xmpp.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

public abstract class XmppCallbackStub extends Binder implements XmppCallback{
    public XmppCallbackStub()
    {
        // Lets queryLocalInterface with this descriptor return this object, so in-process callers
        // skip parceling.
        attachInterface(this,XmppCallback.Desc);
    }

    @Override
    public final IBinder asBinder()
    {
        return this;
    }

    @Override
    public final boolean onTransact(int code,Parcel data,Parcel reply,int flags)throws RemoteException
    {
        // For call codes, checks that the caller wrote this interface's token;
        // Parcel.enforceInterface throws SecurityException on a mismatch.
        if(code  >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
            data.enforceInterface(XmppCallback.Desc);
        switch (code)
        {
            case MSG_onMessage:
                // A leading int of 0 means a null message; any other value means a Message parcel
                // follows.
                onMessage(data.readInt() != 0? Message.CREATOR.createFromParcel(data):(Message)null );

                reply.writeNoException();

                break;
            case MSG_onDisconnected:
                onDisconnected();reply.writeNoException();
                break;
            // Answers the interface query with the descriptor, without an exception header.
            case INTERFACE_TRANSACTION:
                reply.writeString(XmppCallback.Desc);

                break;
            default:
                // Unknown codes go to Binder's default handler, whose result is returned as is.
                return super.onTransact(code,data,reply,flags);
        }
        return true;
    }
}
