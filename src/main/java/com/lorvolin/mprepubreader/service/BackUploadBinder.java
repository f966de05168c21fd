/*
 * Binder handed to bound clients of BackUploadService; each call forwards to that service.
 * registerCallback adds the client's callback to the service's shared RemoteCallbackList and marks
 * a client as bound, which makes incoming packets go to callbacks instead of local processing;
 * disconnect undoes both. It keeps only the last registered callback, so disconnect unregisters
 * just that one.
 */
package com.lorvolin.mprepubreader.service;

import android.os.RemoteException;

import com.lorvolin.mprepubreader.aidl.Message;

import xmpp.ipc.XmppCallback;
import xmpp.ipc.XmppServiceStub;

public final class BackUploadBinder extends XmppServiceStub {
    public BackUploadService service;
    public XmppCallback callback;

    public BackUploadBinder(BackUploadService service) {
        this.service = service;
    }

    @Override
    public final void connect() {
        service.disconnect();
    }

    @Override
    public final void disconnect() {
        if (callback != null) {
            service.mCallbacks.unregister(callback);
            callback = null;
        }
        service.setClientBind(false);
    }

    @Override
    public final void registerCallback(XmppCallback cb) {
        service.mCallbacks.register(cb);
        callback = cb;
        service.setClientBind(true);
    }


    @Override
    public final String[] splitWords(String key) {
        // Returns an empty array while the service's analyzer is still loading.
        return service.splitText(key);
    }


    @Override
    public final void sendMessage(Message message) throws RemoteException {
        if (service == null) {
            callback.onDisconnected();
        } else {
            service.sendMessage(message);
        }
    }

    @Override
    public final void login(String xmppName, String xmppPwd,
                            String xmppResource) throws RemoteException {
        service.connect(xmppName, xmppPwd, xmppResource);
    }
}
