/*
 * Keeps the application's remote service proxy in step with the binding. On connect it stores the
 * proxy and registers the callback; on disconnect it clears the proxy and schedules a reconnect.
 */
package com.lorvolin.mprepubreader.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import xmpp.ipc.XmppServiceStub;

final class ReaderServiceConnection implements ServiceConnection {
    final MPREpubReader reader;

    ReaderServiceConnection(MPREpubReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            this.reader.remoteService = XmppServiceStub.asInterface(binder);
            // If registerCallback throws, the proxy stays stored but no callback is registered;
            // the exception is only printed.
            this.reader.remoteService.registerCallback(this.reader.callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.reader.handler.sendEmptyMessageDelayed(101, 1000);
        this.reader.remoteService = null;
    }
}
