/*
 * Holds the app's single XMPP connection item and the flags around it, reached through a shared
 * instance created on first use. connect records the upload service as context, logs out any
 * different item it replaces while handing on that item's connection thread, then asks the new
 * item to update its connection. disConnect, forceReconnect and logoutConnect forward to the
 * current item; logoutConnect sets isLogout, which blocks forceReconnect until the next connect
 * clears it. Packets are passed on to the service, and isConnected is a plain flag set from
 * outside.
 */
package com.lorvolin.mprepubreader.im.connection;

import android.content.Context;
import android.os.Handler;

import com.lorvolin.mprepubreader.service.BackUploadService;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class XmppManager {
    public static XmppManager instance;
    public static final boolean connectionWakeLock = false;
    public static final boolean connectionWifiLock = false;
    public boolean isLogout = false;
    public ConnectionItem connectionItem;
    public boolean isConnected = false;
    public Handler handler;
    public BackUploadService service;
    public XMPPConnection xmppConnection;
    public static final int CONNECTION_FAILED = -1;

    private XmppManager() {

    }

    public static XmppManager getInstance() {
        // Created on the first call, with no locking.
        if (instance == null) {
            instance = new XmppManager();
        }
        return instance;
    }

    public void connect(BackUploadService uploadService, ConnectionItem connectionItem) {
        service = uploadService;
        // the one connection: the one it replaces is closed for good, or it stays signed in beside it
        if (this.connectionItem != null && this.connectionItem != connectionItem) {
            // The new item takes the old item's connection thread before the old item logs out.
            connectionItem.replaced = this.connectionItem.connectionThread;
            this.connectionItem.logoutConnect();
        }
        this.connectionItem = connectionItem;
        connectionItem.updateConnection(true);
        this.isLogout = false;
    }

    public void onError(int code) {

    }

    public Context getContext() {
        return service;
    }

    public void setContext(BackUploadService ctx) {
        if (ctx != null) {
            this.service = ctx;
        }
    }

    public void processPacket(Packet packet) {
        service.processPacket(packet);
    }

    public XMPPConnection getXmppConnection() {
        // Null when there is no item or the item has no connection thread yet.
        if (connectionItem != null && connectionItem.getConnectionThread() != null) {
            return connectionItem.getConnectionThread().getXMPPConnection();
        }
        return null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    public void disConnect() {
        if (connectionItem != null) {
            connectionItem.disconnect();
        }
    }

    public void forceReconnect() {
        if (connectionItem != null) {
            // While logged out, the item is not forced to reconnect.
            if(!isLogout){
                connectionItem.forceReconnect();
            }
        }
    }

    public void logoutConnect(){
        if(connectionItem != null){
            connectionItem.logoutConnect();
        }
        this.isLogout = true;
    }

    static {
        try {
            // Touch ReconnectionManager so that its static initializer runs
            Class.forName(ReconnectionManager.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
