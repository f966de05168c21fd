/*
 * Binder interface of the chat service: login, connect, disconnect, splitting text into words,
 * registering an XmppCallback and sending a message. The constants are the transaction codes.
 * XmppServiceProxy writes the same numbers as literals, so a code changed here must also change
 * there.
 */
package xmpp.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

public interface XmppService extends IInterface
{
    static final String Desc = "com.lorvolin.mprepubreader.aidl.IXmppService";
    static final int MSG_connect = 2;
    static final int MSG_disconnect = 4;
    static final int MSG_splitWords = 5;
    static final int MSG_login = 1;
    static final int MSG_registerCallback = 3;
    static final int MSG_sendMessage = 6;

    abstract void connect() throws RemoteException;

    abstract void disconnect() throws RemoteException;

    abstract String[] splitWords(String message) throws RemoteException;

    abstract void login(String jid, String password, String resource) throws RemoteException;

    /**
     * The callback travels as a binder, so the service can call the client back across processes.
     */
    abstract void registerCallback(XmppCallback xmppCallback) throws RemoteException;

    abstract void sendMessage(Message message) throws RemoteException;
}
