package com.lorvolin.mprepubreader.im.connection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.proxy.ProxyInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Settings of one chat account and the connection thread that currently serves it. A new thread
 * replaces the old one on every (re)connect, so tasks of a stale thread can tell they are stale.
 */
public class ConnectionItem {
    final String host;
    final int port;
    final String serviceName;
    final String userName;
    final String resource;
    final boolean custom;
    final String password;
    final boolean saslEnabled;
    final boolean tlsRequired;
    final boolean compression;
    final ProxyInfo proxyInfo;
    ConnectionThread connectionThread;
    /** The connection of the item this one replaced: this item connects once it has closed. */
    ConnectionThread replaced;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ConnectionItemThreadFactory(this));

    public ConnectionItem(String host, int port, String serviceName, String userName, String resource,
            boolean custom, String password, boolean saslEnabled, boolean tlsRequired, boolean compression,
            ProxyInfo.ProxyType proxyType, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.userName = userName;
        this.resource = resource;
        this.custom = custom;
        this.password = password;
        this.saslEnabled = saslEnabled;
        this.tlsRequired = tlsRequired;
        this.compression = compression;
        this.proxyInfo = new ProxyInfo(proxyType, proxyHost, proxyPort, proxyUser, proxyPassword);
    }

    ConnectionConfiguration createConfiguration() {
        ConnectionConfiguration configuration = new ConnectionConfiguration(host, port, serviceName, proxyInfo);
        configuration.setSASLAuthenticationEnabled(saslEnabled);
        configuration.setCompressionEnabled(compression);
        configuration.setSecurityMode(tlsRequired ? ConnectionConfiguration.SecurityMode.required
                : ConnectionConfiguration.SecurityMode.enabled);
        configuration.setReconnectionAllowed(true);
        return configuration;
    }

    public ConnectionThread getConnectionThread() {
        return connectionThread;
    }

    /**
     * Starts a new connection thread unless one is already running; userRequest drops the old one
     * first.
     */
    public synchronized void updateConnection(boolean userRequest) {
        if (connectionThread != null) {
            if (!userRequest && connectionThread.isAlive()) {
                return;
            }
            connectionThread.shutdown();
        }
        connectionThread = new ConnectionThread(this);
        connectionThread.start();
    }

    boolean isManaged(ConnectionThread thread) {
        return thread == connectionThread;
    }

    public void disconnect() {
        new DisconnectTask(this, "Disconnection thread for " + this, 0).start();
    }

    public void forceReconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateConnection(true);
            }
        });
    }

    /** Closes the connection for good: reconnection is turned off. */
    public void logoutConnect() {
        new DisconnectTask(this, "Logout thread for " + this, 1).start();
    }

    /** The connection thread ended on its own; it is no longer managed. */
    synchronized void onClose() {
        connectionThread = null;
        XmppManager.getInstance().setConnected(false);
    }

    @Override
    public String toString() {
        return userName + "@" + serviceName + "/" + resource;
    }
}
