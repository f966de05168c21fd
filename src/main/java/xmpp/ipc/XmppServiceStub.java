/*
 * Service side of XmppService. Its subclass supplies the six operations. onTransact checks the
 * interface token, reads each call's arguments in the order XmppServiceProxy writes them, calls
 * the method and writes the reply header followed by any result. asInterface gives clients either
 * this object directly, when it is in the same process, or an XmppServiceProxy around a remote
 * binder. A registered callback arrives as a binder and is turned back into an XmppCallback in the
 * same way before registerCallback sees it.
 */
package xmpp.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

public abstract class XmppServiceStub extends Binder implements XmppService
{

    public XmppServiceStub()
    {
        // Makes queryLocalInterface return this object in the same process, which is what
        // asInterface relies on.
        attachInterface(this,XmppService.Desc);
    }

    /**
     * A null binder gives null. A local binder whose interface is an XmppService is returned as
     * is. Any other binder is wrapped in a proxy that parcels each call.
     */
    public static XmppService asInterface(IBinder iBinder)
    {
        if(iBinder == null)
            return null;
        IInterface iinterface = iBinder.queryLocalInterface(Desc);
        if(iinterface != null && (iinterface instanceof XmppService))
            return (XmppService)iinterface;
        else
            return new XmppServiceProxy(iBinder);
    }

    public final IBinder asBinder()
    {
        return this;
    }


    public final boolean onTransact(int code,Parcel data,Parcel reply,int flags)
        throws RemoteException
    {
        // Parcel.enforceInterface throws SecurityException when the caller's token differs from
        // this descriptor.
        if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
            data.enforceInterface(XmppService.Desc);
        switch(code)
        {
            case MSG_sendMessage:
               {
                   Message message = null;
                   // 0 means the proxy sent a null message; otherwise the Message is rebuilt from
                   // the parcel.
                   if(data.readInt() != 0)
                   {
                       message = Message.CREATOR.createFromParcel(data);
                   }
                   sendMessage(message);
                   reply.writeNoException();
               }
                break;
            case MSG_registerCallback:
                XmppCallback icallback = null;
                IBinder ibinder = data.readStrongBinder();
                // A null binder registers a null callback. A local callback is used directly, and
                // a remote one is wrapped in XmppCallbackProxy.
                if(ibinder != null)
                {
                    IInterface iinterface = ibinder.queryLocalInterface(XmppCallback.Desc);
                    if(iinterface != null && (iinterface instanceof XmppCallback))
                        icallback = (XmppCallback) iinterface;
                    else
                        icallback = new XmppCallbackProxy(ibinder);
                }
                registerCallback(icallback);
                reply.writeNoException();break;

            case MSG_disconnect:
                disconnect();
                reply.writeNoException();
                break;
            case MSG_splitWords:
                String message = data.readString();
                String as[] = splitWords(message);
                // The exception header must come before the array because the proxy calls
                // readException before createStringArray.
                reply.writeNoException();
                reply.writeStringArray(as);
                break;
            case MSG_login:
                // Read in the order the proxy writes them: jid, password, resource.
                String jid = data.readString();
                String password = data.readString();
                String resource = data.readString();
                login(jid, password, resource);
                reply.writeNoException();
                break;
            case MSG_connect:
                connect();
                reply.writeNoException();
                break;
            // Answers the interface query with the descriptor, without an exception header.
            case INTERFACE_TRANSACTION:
                reply.writeString(XmppService.Desc);
                break;
            default:
                // Codes not handled here fall back to Binder's default handling.
                return super.onTransact(code,data,reply,flags);

        }
        return true;
    }
}
