package com.lorvolin.mprepubreader.im.connection;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import app.settings.AppPrefs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * One connection attempt of a ConnectionItem: connect, log in, then hand every packet to the
 * XmppManager. Its steps run one after another on its own single thread.
 */
final class ConnectionThread {
    final ConnectionItem connectionItem;
    final ConnectionConfiguration configuration;
    private final XMPPConnection xmppConnection;
    private final ExecutorService executor;
    private volatile boolean alive = true;
    /** Messages read (counted on Smack's reader thread) and handed to the XmppManager (a permit as each goes). */
    private int read;
    private final Semaphore handed = new Semaphore(0);

    ConnectionThread(ConnectionItem connectionItem) {
        this.connectionItem = connectionItem;
        this.configuration = connectionItem.createConfiguration();
        this.xmppConnection = new XMPPConnection(configuration);
        this.executor = Executors.newSingleThreadExecutor(new ConnectionThreadFactory(this));
    }

    XMPPConnection getXMPPConnection() {
        return xmppConnection;
    }

    boolean isAlive() {
        return alive;
    }

    void start() {
        run(0);
    }

    void run(int step) {
        if (!executor.isShutdown()) {
            executor.execute(new ManagedRunnable(this, new ConnectionThreadStep(this, step)));
        }
    }

    void connect() {
        try {
            // the replaced item's connection closes first (its step 4, after the step under way): one
            // still signing in would sign in after this one as the same resource, and the server would end this one
            if (connectionItem.replaced != null) {
                connectionItem.replaced.executor.awaitTermination(10, TimeUnit.SECONDS);
            }
            xmppConnection.connect();
        } catch (XMPPException | InterruptedException e) {
            connectionClosedOnError(e);
            return;
        }
        run(1);
    }

    void onConnected() {
        // a collector's filter sees each packet on the reader's thread as it is read; it keeps none. Only messages
        // count: Smack's own listeners answer queries, throw once the connection closed and skip ours for that packet
        xmppConnection.createPacketCollector(new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                read += packet instanceof Message ? 1 : 0;
                return false;
            }
        });
        xmppConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                handed.release(packet instanceof Message ? 1 : 0);
                XmppManager.getInstance().processPacket(packet);
            }
        }, new AcceptAllFilter());
        run(3);
    }

    void authorization() {
        try {
            xmppConnection.login(connectionItem.userName, connectionItem.password, connectionItem.resource);
            XmppManager.getInstance().setConnected(true);
        } catch (XMPPException e) {
            connectionClosedOnError(e);
        }
    }

    /** Stops this attempt; the item then starts a new one when asked to. */
    void shutdown() {
        alive = false;
        executor.shutdown();
        // once signed in it may have announced itself, and the server then sends it the user's stored messages
        // and what is written to the user (to its full address even once it is unavailable): it ends its stream
        // and reads up to the server's end, which comes behind all the server sent it, as the server drops the
        // session on reading this end and stores what comes after for the next connection (not once the user
        // signed out, as they would be kept for the next user); it says it is unavailable first, so the server
        // stores what is written to the user's bare address from then on
        if (xmppConnection.isAuthenticated()
                && AppPrefs.getJid().equals(connectionItem.userName + "@" + connectionItem.serviceName)) {
            // Smack must not sign it in again if its own sign-off fails on the socket the server closed
            configuration.setReconnectionAllowed(false);
            xmppConnection.sendPacket(new Presence(Presence.Type.unavailable));
            final CountDownLatch closed = new CountDownLatch(1);
            xmppConnection.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void connectionClosed() {
                    // on the reader's thread at the server's end, with all it read queued for the listeners'
                    // thread; Smack clears the listeners 150 ms on, so the chat is first handed them all
                    try {
                        handed.tryAcquire(read, SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // closes without them
                    }
                    closed.countDown();
                }
            });
            xmppConnection.sendPacket(new Packet() {
                @Override
                public String toXML() {
                    return "</stream:stream>";
                }
            });
            try {
                closed.await(SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // closed without the server's end
            }
        }
        if (xmppConnection.isConnected()) {
            xmppConnection.disconnect();
        }
    }

    void connectionClosedOnError(Exception e) {
        LogManager.exception(connectionItem, e);
        XmppManager.getInstance().setConnected(false);
        alive = false;
        executor.shutdown();
        if (connectionItem.isManaged(this)) {
            new ConnectionThreadStep(this, 5).run();
        }
    }
}
