/*
 * Binder interface through which the chat service calls back to a client with incoming messages
 * and disconnect notices; the constants are the transaction codes used by the stub.
 */
package xmpp.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

public interface XmppCallback extends IInterface
{
    /**
     * Interface token that the stub's enforceInterface compares against, and the string it returns
     * for INTERFACE_TRANSACTION.
     */
    static final String Desc = "com.lorvolin.mprepubreader.aidl.IXmppCallback";
    static final int MSG_onDisconnected = 2;
    static final int MSG_onMessage = 1;

    abstract void onDisconnected() throws RemoteException;

    abstract void onMessage(Message message) throws RemoteException;
}
