/*
 * Relays remote service events onto the application's handler. Messages coded 400 or 200 are
 * posted with the same code as what, and other codes are dropped. A disconnect schedules message
 * 101 one second later to reconnect.
 */
package com.lorvolin.mprepubreader.application;

import com.lorvolin.mprepubreader.aidl.Message;

import xmpp.ipc.XmppCallbackStub;

final class ReaderRemoteCallback extends XmppCallbackStub {
    final MPREpubReader reader;

    ReaderRemoteCallback(MPREpubReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public final void onMessage(Message message) {
        if (message.getCode() == 400) {
            android.os.Message msg = reader.handler.obtainMessage();
            // obtainMessage reuses pooled Message objects rather than allocating a new one each
            // time.
            msg.obj = message;
            msg.what = 400;
            reader.handler.sendMessage(msg);
        } else if (message.getCode() == 200) {
            android.os.Message msg = reader.handler.obtainMessage();
            msg.obj = message;
            msg.what = 200;
            reader.handler.sendMessage(msg);
        }
    }

    @Override
    public final void onDisconnected() {
        reader.handler.sendEmptyMessageDelayed(101, 1000);
    }
}
